/*
 * Integration tests that run the feed importer over an unpacked feed package and then read back,
 * through the item management client, what reached the service for account 10000. All five tests
 * unpack a fresh package, reset the account, install a configuration of four entries, queue one
 * CSV from the classpath and run the feed on a ProcessThread bounded by EXEC_TIMEOUT. The success
 * cases then check the package's queue, active, completed, error and log counts, list the
 * account's items and fetch the single item to compare its attributes and metadata with the feed
 * row. The components cases expect seven attributes including "components" set to "a,b,c", the
 * empty-components cases expect six, and the missing-field case expects a configuration error exit
 * code instead.
 */
package com.calrivia.sdk.feeder.tests.integ;

import com.calrivia.ips001.managementclients.ManagementClientFactory;
import com.calrivia.ips001.managementclients.clients.ItemManagementClient;
import com.calrivia.ips001.managementclients.exception.ManagementClientException;
import com.calrivia.ips001.managementclients.requests.MCAuthenticationBean;
import com.calrivia.ips001.managementclients.requests.MCListManipulationBean;
import com.calrivia.ips001.managementclients.requests.MCServiceLocationBean;
import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;
import com.calrivia.sdk.feeder.Main;
import com.calrivia.sdk.feeder.tests.AbstractPackageIntegTestCase;
import com.calrivia.sdk.feeder.tests.FeedPackage;
import com.calrivia.sdk.feeder.tests.IPSManager;
import com.calrivia.sdk.feeder.tests.ProcessThread;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// tests components upload
public class IntegTestComponentsUpload extends AbstractPackageIntegTestCase {
	
	/**
	 * Key-name components case: the comps configuration plus the small good CSV must produce one
	 * item whose seven attributes include a "components" value of "a,b,c".
	 */
	public void testSimpleKeyNameComponentsUpload() throws Exception {
		dump( "testSimpleKeyNameComponentsUpload" );
		
		// A freshly unpacked package must be clean before anything is queued, so the counts
		// asserted later come only from this run.
		FeedPackage pack = unpack();
		pack.assertClean();

		// Resets account 10000; the MCAuthenticationBean built after the run uses the same account
		// id, so the item lookups read the account this feed wrote to.
		IPSManager.createCleanAccount( 10000, "authCode", "authCred" );
		
		pack.setConfiguration( "integ.import.good.small.comps.configuration.properties" );
		// The configuration file is expected to hold exactly four entries; a count other than 4
		// means the wrong or an altered properties resource was loaded.
		assertEquals( 4, pack.getConfigurationSize() );
		// The CSV is loaded as a classpath resource and queued under its own file name.
		pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.csv" ), "integ.import.good.small.csv" );

		// Precondition: one file queued and the active, error, completed and logs areas all empty,
		// so after the run a count of 1 completed and 0 queued shows that this file was processed.
		assertEquals( 1, pack.getQueueSize() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 0, pack.getCompletedSize() );
		assertEquals( 0, pack.getLogsSize() );
		
		// The feed runs on its own thread against the package base directory; the returned holder
		// reports completion, exit status and duration.
		ProcessThread holder = runFeed( pack.getBase() );
		try {
			// join waits at most EXEC_TIMEOUT milliseconds and returns on timeout as well as on
			// completion, which is why isCompleted is checked next.
			holder.join( EXEC_TIMEOUT );
		}
		catch( InterruptedException e ) {
			fail( "testRunFeed was interrupted - exiting test early" );
			return;
		}

		// On timeout the feed is told to exit and given up to 5000 ms to stop before the test
		// fails, so the failure message can report the duration the holder recorded.
		if( !holder.isCompleted() ) {
			holder.exit();
			try {
				holder.join( 5000 );
			}
			catch( InterruptedException ignored ) {}
			
			// Both times are converted from milliseconds to whole seconds, and TimeUnit.convert
			// truncates: a duration of 1999 ms is reported as 1s.
			fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", 
					TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
			return;
		}
		
		// After a clean run (exit 0) the file has moved from the queue to completed, nothing is
		// left active or in error, two log entries exist, and there is console log output but no
		// error log file.
		assertEquals( "Expected clean exit status", 0, holder.getExitStatus() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getQueueSize() );
		assertEquals( 1, pack.getCompletedSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 2, pack.getLogsSize() );
		assertTrue( pack.getConsoleLogFilesSize() > 0 );
		assertTrue( pack.getErrorLogFilesSize() == 0 );

		// The item checks below run only after this fixed 5 s pause following the feed's exit.
		Thread.sleep(5000);
		//assert item was added to IPS
		ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
		// Item queries go to IPSManager.CONNECTOR_ENDPOINT and authenticate with account id 10000,
		// the one reset at the start of the test.
		MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
		MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
		List<MCItem> items = null;
		try {
			// A ManagementClientException from the listing is turned into a test failure that
			// carries its message rather than an error.
			items = itemManagementClient.listItems(mcServiceLocationBean,
					mcAuthenticationBean, new MCListManipulationBean("list",
							"", 0L, 3L));
		} catch (ManagementClientException e) {
			fail("Unexpected exception " + e.getMessage());
		}
		assertNotNull(items);
		// Since the account was reset before the run, exactly one item means the single feed row
		// was uploaded once and nothing else is present.
		assertEquals(1, items.size());
		
		MCItem item = items.get(0);

		// The name and item code come from the feed row; the code is then used to fetch the full
		// item with its attributes and metadata.
		assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
		assertEquals("9918", item.getItemCode());

		//get item
		item = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, item.getItemCode());
		
		// validate attributes
		MCAttribute[] attrs = item.getAttributes( );
		// Seven is the six attributes asserted below plus "components"; an extra or missing
		// attribute changes this count before any single key is checked.
		assertEquals( 7 , attrs.length );//Count of attributes on feed + default + components
		
		// Lookups below go through this map by attribute name rather than by array position, so
		// the order the service returns attributes in does not matter.
		Map<String, MCAttribute> mcattrs = toAttrMap( attrs );

		// suggestible, contentOrigin, contentType and validStores are checked together with the
		// feed's own inStock and price values; all values compare as strings, so price must read
		// exactly "43.95".
		assertTrue( mcattrs.containsKey( "suggestible" ) );
		assertEquals( "Y", mcattrs.get( "suggestible" ).getValue() );
		
		assertTrue( mcattrs.containsKey( "inStock" ) );
		assertEquals( "0", mcattrs.get( "inStock" ).getValue() );

		assertTrue( mcattrs.containsKey( "price" ) );
		assertEquals( "43.95", mcattrs.get( "price" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentOrigin" ) );
		assertEquals( "feedimporter", mcattrs.get( "contentOrigin" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentType" ) );
		assertEquals( "product", mcattrs.get( "contentType" ).getValue() );

		assertTrue( mcattrs.containsKey( "validStores" ) );
		assertEquals( "1", mcattrs.get( "validStores" ).getValue() );

		//validate components
		assertTrue( mcattrs.containsKey( "components" ) );
		// The components column arrives as a single attribute whose value is the comma-joined
		// string "a,b,c", not as separate attributes.
		assertEquals( "a,b,c", mcattrs.get( "components" ).getValue() );

		// validate metdata
		MCMetaData[] metas = item.getMetaData( );
		// Four metadata entries are expected, keyed by name in the map below, and each must carry
		// language "1".
		assertEquals( 4 , metas.length ); // text // clickURL // imageURL // price
		
		Map<String, MCMetaData> mcmetas = toMetaMap( metas );

		assertTrue( mcmetas.containsKey( "clickURL" ) );
		assertEquals( "vans-widow-shoe-sprayed-black.html", mcmetas.get( "clickURL" ).getText() );
		assertEquals( "1", mcmetas.get( "clickURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "imageURL" ) );
		assertEquals( "/9/9/9918-large1.jpg", mcmetas.get( "imageURL" ).getText() );
		assertEquals( "1", mcmetas.get( "imageURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "price" ) );
		// Price is stored twice, as an attribute and as metadata, and both must read "43.95".
		assertEquals( "43.95", mcmetas.get( "price" ).getText() );
		assertEquals( "1", mcmetas.get( "price" ).getLanguage() );
		
		assertTrue( mcmetas.containsKey( "text" ) );
		assertEquals( "Vans Widow Shoe - Sprayed Black", mcmetas.get( "text" ).getText() );
		assertEquals( "1", mcmetas.get( "text" ).getLanguage() );		
	}	
	
	/**
	 * Empty-components case: the same key-name comps configuration with a CSV whose components
	 * field is empty must upload the item without a "components" attribute.
	 */
	public void testSimpleKeyNameEmptyCompsUpload() throws Exception {
		dump( "testSimpleKeyNameEmptyCompsUpload" );
		
		FeedPackage pack = unpack();
		pack.assertClean();

		IPSManager.createCleanAccount( 10000, "authCode", "authCred" );
		
		pack.setConfiguration( "integ.import.good.small.comps.configuration.properties" );
		assertEquals( 4, pack.getConfigurationSize() );
		// Only the queued CSV differs from the key-name components case; setup, run and package
		// checks are the same.
		pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.emptycomps.csv" ), "integ.import.good.small.emptycomps.csv" );

		assertEquals( 1, pack.getQueueSize() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 0, pack.getCompletedSize() );
		assertEquals( 0, pack.getLogsSize() );
		
		ProcessThread holder = runFeed( pack.getBase() );
		try {
			holder.join( EXEC_TIMEOUT );
		}
		catch( InterruptedException e ) {
			fail( "testRunFeed was interrupted - exiting test early" );
			return;
		}

		if( !holder.isCompleted() ) {
			holder.exit();
			try {
				holder.join( 5000 );
			}
			catch( InterruptedException ignored ) {}
			
			fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", 
					TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
			return;
		}
		
		assertEquals( "Expected clean exit status", 0, holder.getExitStatus() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getQueueSize() );
		assertEquals( 1, pack.getCompletedSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 2, pack.getLogsSize() );
		assertTrue( pack.getConsoleLogFilesSize() > 0 );
		assertTrue( pack.getErrorLogFilesSize() == 0 );

		//assert item was added to IPS
		ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
		MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
		MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
		// Here the 5 s pause comes after the client and beans are built, just before listing;
		// building them first does not change what the listing returns.
		Thread.sleep(5000);
		List<MCItem> items = null;
		
		try {
			items = itemManagementClient.listItems(mcServiceLocationBean,
					mcAuthenticationBean, new MCListManipulationBean("list",
							"", 0L, 3L));
		} catch (ManagementClientException e) {
			fail("Unexpected exception " + e.getMessage());
		}
		assertNotNull(items);
		assertEquals(1, items.size());
		
		MCItem item = items.get(0);

		assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
		assertEquals("9918", item.getItemCode());

		//get item
		item = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, item.getItemCode());
		
		// validate attributes
		MCAttribute[] attrs = item.getAttributes( );
		// Six attributes, exactly the six keys asserted below, leaves no room for "components", so
		// an empty components field must not produce that attribute.
		assertEquals( 6 , attrs.length ); // Based on feed + default attributes
		
		Map<String, MCAttribute> mcattrs = toAttrMap( attrs );

		assertTrue( mcattrs.containsKey( "suggestible" ) );
		assertEquals( "Y", mcattrs.get( "suggestible" ).getValue() );
		
		assertTrue( mcattrs.containsKey( "inStock" ) );
		assertEquals( "0", mcattrs.get( "inStock" ).getValue() );

		assertTrue( mcattrs.containsKey( "price" ) );
		assertEquals( "43.95", mcattrs.get( "price" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentOrigin" ) );
		assertEquals( "feedimporter", mcattrs.get( "contentOrigin" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentType" ) );
		assertEquals( "product", mcattrs.get( "contentType" ).getValue() );

		assertTrue( mcattrs.containsKey( "validStores" ) );
		assertEquals( "1", mcattrs.get( "validStores" ).getValue() );

		// validate metdata
		MCMetaData[] metas = item.getMetaData( );
		assertEquals( 4 , metas.length ); // text // clickURL // imageURL // price
		
		Map<String, MCMetaData> mcmetas = toMetaMap( metas );

		assertTrue( mcmetas.containsKey( "clickURL" ) );
		assertEquals( "vans-widow-shoe-sprayed-black.html", mcmetas.get( "clickURL" ).getText() );
		assertEquals( "1", mcmetas.get( "clickURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "imageURL" ) );
		assertEquals( "/9/9/9918-large1.jpg", mcmetas.get( "imageURL" ).getText() );
		assertEquals( "1", mcmetas.get( "imageURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "price" ) );
		assertEquals( "43.95", mcmetas.get( "price" ).getText() );
		assertEquals( "1", mcmetas.get( "price" ).getLanguage() );
		
		assertTrue( mcmetas.containsKey( "text" ) );
		assertEquals( "Vans Widow Shoe - Sprayed Black", mcmetas.get( "text" ).getText() );
		assertEquals( "1", mcmetas.get( "text" ).getLanguage() );		
	}
	
	/**
	 * Configuration-error case: a comps configuration with a missing field must make the feed exit
	 * with the configuration error code.
	 */
	public void testSimpleNoFieldConfigCompUpload() throws Exception {
		dump( "testSimpleNoFieldConfigCompUpload" );
		
		FeedPackage pack = unpack();
		pack.assertClean();

		IPSManager.createCleanAccount( 10000, "authCode", "authCred" );
		
		// The broken configuration still holds four entries, so the count check alone does not
		// detect the missing field; only the exit code does.
		pack.setConfiguration( "comps.invalid.config.mssingfield.properties" );
		assertEquals( 4, pack.getConfigurationSize() );
		// Queues the same index-style components CSV that the valid index-name case uses, so the
		// exit code is attributable to the configuration, not the data.
		pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.index.comps.csv" ), "integ.import.good.small.index.comps.csv" );

		assertEquals( 1, pack.getQueueSize() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 0, pack.getCompletedSize() );
		assertEquals( 0, pack.getLogsSize() );
		
		ProcessThread holder = runFeed( pack.getBase() );
		try {
			holder.join( EXEC_TIMEOUT );
		}
		catch( InterruptedException e ) {
			fail( "testRunFeed was interrupted - exiting test early" );
			return;
		}

		if( !holder.isCompleted() ) {
			holder.exit();
			try {
				holder.join( 5000 );
			}
			catch( InterruptedException ignored ) {}
			
			fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", 
					TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
			return;
		}
		
		// Only the exit status is checked; package counts, logs and the service's items are not
		// inspected in this case.
		assertEquals( "Expected configuration error exit status", Main.ExitCode.CONFIG_ERROR.code(), holder.getExitStatus() );
	}
	
	/**
	 * Index-name components case: the index comps configuration with the index comps CSV must give
	 * the same item, attributes and metadata as the key-name case, including "components" set to
	 * "a,b,c".
	 */
	public void testSimpleIndexNameCompUpload() throws Exception {
		dump( "testSimpleIndexNameCompUpload" );
		
		FeedPackage pack = unpack();
		pack.assertClean();

		IPSManager.createCleanAccount( 10000, "authCode", "authCred" );
		
		// This configuration is shared with the index-name empty-components case below.
		pack.setConfiguration( "integ.import.good.small.index.comps.configuration.properties" );
		assertEquals( 4, pack.getConfigurationSize() );
		pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.index.comps.csv" ), "integ.import.good.small.index.comps.csv" );

		assertEquals( 1, pack.getQueueSize() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 0, pack.getCompletedSize() );
		assertEquals( 0, pack.getLogsSize() );
		
		ProcessThread holder = runFeed( pack.getBase() );
		try {
			holder.join( EXEC_TIMEOUT );
		}
		catch( InterruptedException e ) {
			fail( "testRunFeed was interrupted - exiting test early" );
			return;
		}

		if( !holder.isCompleted() ) {
			holder.exit();
			try {
				holder.join( 5000 );
			}
			catch( InterruptedException ignored ) {}
			
			fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", 
					TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
			return;
		}
		
		assertEquals( "Expected clean exit status", 0, holder.getExitStatus() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getQueueSize() );
		assertEquals( 1, pack.getCompletedSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 2, pack.getLogsSize() );
		assertTrue( pack.getConsoleLogFilesSize() > 0 );
		assertTrue( pack.getErrorLogFilesSize() == 0 );

		Thread.sleep(5000);
		//assert item was added to IPS
		ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
		MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
		MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
		List<MCItem> items = null;
		try {
			items = itemManagementClient.listItems(mcServiceLocationBean,
					mcAuthenticationBean, new MCListManipulationBean("list",
							"", 0L, 3L));
		} catch (ManagementClientException e) {
			fail("Unexpected exception " + e.getMessage());
		}
		assertNotNull(items);
		assertEquals(1, items.size());
		
		MCItem item = items.get(0);

		assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
		assertEquals("9918", item.getItemCode());

		//get item
		item = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, item.getItemCode());
		
		// validate attributes
		MCAttribute[] attrs = item.getAttributes( );
		// Again six asserted attributes plus "components" give seven.
		assertEquals( 7 , attrs.length );//Count of attributes on feed + default + components
		
		Map<String, MCAttribute> mcattrs = toAttrMap( attrs );

		assertTrue( mcattrs.containsKey( "suggestible" ) );
		assertEquals( "Y", mcattrs.get( "suggestible" ).getValue() );
		
		assertTrue( mcattrs.containsKey( "inStock" ) );
		assertEquals( "0", mcattrs.get( "inStock" ).getValue() );

		assertTrue( mcattrs.containsKey( "price" ) );
		assertEquals( "43.95", mcattrs.get( "price" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentOrigin" ) );
		assertEquals( "feedimporter", mcattrs.get( "contentOrigin" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentType" ) );
		assertEquals( "product", mcattrs.get( "contentType" ).getValue() );

		assertTrue( mcattrs.containsKey( "validStores" ) );
		assertEquals( "1", mcattrs.get( "validStores" ).getValue() );

		//validate components
		assertTrue( mcattrs.containsKey( "components" ) );
		// The index-style configuration must yield the same comma-joined "a,b,c" as the key-name
		// configuration.
		assertEquals( "a,b,c", mcattrs.get( "components" ).getValue() );

		// validate metdata
		MCMetaData[] metas = item.getMetaData( );
		assertEquals( 4 , metas.length ); // text // clickURL // imageURL // price
		
		Map<String, MCMetaData> mcmetas = toMetaMap( metas );

		assertTrue( mcmetas.containsKey( "clickURL" ) );
		assertEquals( "vans-widow-shoe-sprayed-black.html", mcmetas.get( "clickURL" ).getText() );
		assertEquals( "1", mcmetas.get( "clickURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "imageURL" ) );
		assertEquals( "/9/9/9918-large1.jpg", mcmetas.get( "imageURL" ).getText() );
		assertEquals( "1", mcmetas.get( "imageURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "price" ) );
		assertEquals( "43.95", mcmetas.get( "price" ).getText() );
		assertEquals( "1", mcmetas.get( "price" ).getLanguage() );
		
		assertTrue( mcmetas.containsKey( "text" ) );
		assertEquals( "Vans Widow Shoe - Sprayed Black", mcmetas.get( "text" ).getText() );
		assertEquals( "1", mcmetas.get( "text" ).getLanguage() );		
	}	
	
	/**
	 * Index-name empty-components case: the index comps configuration with an empty components
	 * field must upload the item with only the six attributes, as in the key-name empty case.
	 */
	public void testSimpleIndexNameEmptyCompUpload() throws Exception {
		dump( "testSimpleIndexNameEmptyCompUpload" );
		
		FeedPackage pack = unpack();
		pack.assertClean();

		IPSManager.createCleanAccount( 10000, "authCode", "authCred" );
		
		pack.setConfiguration( "integ.import.good.small.index.comps.configuration.properties" );
		assertEquals( 4, pack.getConfigurationSize() );
		// Only the CSV differs from the index-name components case.
		pack.queueFile( getClass().getClassLoader().getResource( "integ.import.good.small.index.emptycomps.csv" ), "integ.import.good.small.index.emptycomps.csv" );

		assertEquals( 1, pack.getQueueSize() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 0, pack.getCompletedSize() );
		assertEquals( 0, pack.getLogsSize() );
		
		ProcessThread holder = runFeed( pack.getBase() );
		try {
			holder.join( EXEC_TIMEOUT );
		}
		catch( InterruptedException e ) {
			fail( "testRunFeed was interrupted - exiting test early" );
			return;
		}

		if( !holder.isCompleted() ) {
			holder.exit();
			try {
				holder.join( 5000 );
			}
			catch( InterruptedException ignored ) {}
			
			fail( String.format( "Test 'testRunFeed' failed to completed within the specified time exec time: expected = %ds actual = %ds", 
					TimeUnit.SECONDS.convert( EXEC_TIMEOUT, TimeUnit.MILLISECONDS ), TimeUnit.SECONDS.convert( holder.getDuration(), TimeUnit.MILLISECONDS ) ) );
			return;
		}
		
		assertEquals( "Expected clean exit status", 0, holder.getExitStatus() );
		assertEquals( 0, pack.getActiveSize() );
		assertEquals( 0, pack.getQueueSize() );
		assertEquals( 1, pack.getCompletedSize() );
		assertEquals( 0, pack.getErrorSize() );
		assertEquals( 2, pack.getLogsSize() );
		assertTrue( pack.getConsoleLogFilesSize() > 0 );
		assertTrue( pack.getErrorLogFilesSize() == 0 );

		Thread.sleep(5000);
		//assert item was added to IPS
		ItemManagementClient itemManagementClient = ManagementClientFactory.getInstance().getItemManagementClient();
		MCServiceLocationBean mcServiceLocationBean = new MCServiceLocationBean(IPSManager.CONNECTOR_ENDPOINT);
		MCAuthenticationBean mcAuthenticationBean = new MCAuthenticationBean("authCode", "authCode", 10000L);
		List<MCItem> items = null;
		
		try {
			items = itemManagementClient.listItems(mcServiceLocationBean,
					mcAuthenticationBean, new MCListManipulationBean("list",
							"", 0L, 3L));
		} catch (ManagementClientException e) {
			fail("Unexpected exception " + e.getMessage());
		}
		assertNotNull(items);
		assertEquals(1, items.size());
		
		MCItem item = items.get(0);

		assertEquals("Vans Widow Shoe - Sprayed Black", item.getName());
		assertEquals("9918", item.getItemCode());

		//get item
		item = itemManagementClient.getItem(mcServiceLocationBean, mcAuthenticationBean, item.getItemCode());
		
		// validate attributes
		MCAttribute[] attrs = item.getAttributes( );
		// Six attributes with the six keys checked below means no "components" attribute was
		// stored for the empty field.
		assertEquals( 6 , attrs.length ); // Based on feed + default attributes
		
		Map<String, MCAttribute> mcattrs = toAttrMap( attrs );

		assertTrue( mcattrs.containsKey( "suggestible" ) );
		assertEquals( "Y", mcattrs.get( "suggestible" ).getValue() );
		
		assertTrue( mcattrs.containsKey( "inStock" ) );
		assertEquals( "0", mcattrs.get( "inStock" ).getValue() );

		assertTrue( mcattrs.containsKey( "price" ) );
		assertEquals( "43.95", mcattrs.get( "price" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentOrigin" ) );
		assertEquals( "feedimporter", mcattrs.get( "contentOrigin" ).getValue() );

		assertTrue( mcattrs.containsKey( "contentType" ) );
		assertEquals( "product", mcattrs.get( "contentType" ).getValue() );

		assertTrue( mcattrs.containsKey( "validStores" ) );
		assertEquals( "1", mcattrs.get( "validStores" ).getValue() );

		// validate metdata
		MCMetaData[] metas = item.getMetaData( );
		// The metadata is identical in all four success cases, since the components setting
		// affects only the attributes.
		assertEquals( 4 , metas.length ); // text // clickURL // imageURL // price
		
		Map<String, MCMetaData> mcmetas = toMetaMap( metas );

		assertTrue( mcmetas.containsKey( "clickURL" ) );
		assertEquals( "vans-widow-shoe-sprayed-black.html", mcmetas.get( "clickURL" ).getText() );
		assertEquals( "1", mcmetas.get( "clickURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "imageURL" ) );
		assertEquals( "/9/9/9918-large1.jpg", mcmetas.get( "imageURL" ).getText() );
		assertEquals( "1", mcmetas.get( "imageURL" ).getLanguage() );

		assertTrue( mcmetas.containsKey( "price" ) );
		assertEquals( "43.95", mcmetas.get( "price" ).getText() );
		assertEquals( "1", mcmetas.get( "price" ).getLanguage() );
		
		assertTrue( mcmetas.containsKey( "text" ) );
		assertEquals( "Vans Widow Shoe - Sprayed Black", mcmetas.get( "text" ).getText() );
		assertEquals( "1", mcmetas.get( "text" ).getLanguage() );		
	}
}
