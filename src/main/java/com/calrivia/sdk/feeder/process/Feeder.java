/*
 * Runs one feed cycle. Each queued input file is read by a format reader, passed through the
 * configured processor chain, mapped to items and written to a temporary feed XML file, which is
 * then posted to the feed service. Every item written is also upserted into the local database
 * under this instance's run id. Once the import phase is committed or rolled back, the delete
 * phase either works out deletes from the items the run did not touch or reads explicit delete
 * files, then posts a delete feed the same way. Input files move from queued to active, and then
 * to complete or error.
 */
package com.calrivia.sdk.feeder.process;

import com.calrivia.ips001.client.ClientFactory;
import com.calrivia.ips001.client.clients.FeedClient;
import com.calrivia.ips001.client.responses.ImportResponse;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.sdk.feeder.Main;
import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.RuntimeConfiguration;
import com.calrivia.sdk.feeder.config.VirtualValueMapping;
import com.calrivia.sdk.feeder.config.expression.Expression;
import com.calrivia.sdk.feeder.config.expression.FileExpression;
import com.calrivia.sdk.feeder.io.FileIterator;
import com.calrivia.sdk.feeder.io.ItemDeleteWriter;
import com.calrivia.sdk.feeder.io.ItemFeedWriter;
import com.calrivia.sdk.feeder.process.chain.EntryProcessorChain;
import com.calrivia.sdk.feeder.process.format.Entry;
import com.calrivia.sdk.feeder.process.format.FormatReader;
import com.calrivia.sdk.feeder.process.format.FormatReaderFactory;
import com.calrivia.sdk.feeder.process.format.UnsupportedFormatException;
import com.calrivia.sdk.feeder.process.format.Value;
import com.calrivia.sdk.feeder.utils.CloseableIterator;
import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

public class Feeder {

	private static final Logger LOGGER = Logger.getLogger(Feeder.class);
	
	private final FileManager fileManager;
	private final DbManager dbManager;
	private final Configuration configuration;
	private final Mapper mapper;
	private final FeedClient feedClient;
	/**
	 * Fixed for each instance. Every item this run writes is stamped with it, and sync deletes
	 * treat rows that carry any other run id as gone.
	 */
	private final String runid = UUID.randomUUID().toString();
	private final Date runDate = new Date();
	
	/**
	 * Counts the items written across all queued files and is never reset, so maxProducts caps the
	 * run's total rather than each file.
	 */
	private int count = 0;
	
	public Feeder(FileManager fileManager, DbManager dbManager, Configuration configuration){
		this.fileManager = fileManager;
		this.dbManager = dbManager;
		this.configuration = configuration;
		mapper = new Mapper(configuration);
		feedClient = ClientFactory.getInstance().getFeedClient();
	}
	

	/**
	 * The import phase is committed only if no exception escaped it. A failure returns at once,
	 * with an exit code chosen by exception type, and the delete phase is skipped. The finally
	 * blocks run before each return, so the rollback or commit is done by the time the caller gets
	 * the Result.
	 */
	public synchronized Result process() throws IOException, UnsupportedFormatException {
		LOGGER.info(String.format("Running with configuration: %n%s%n", configuration.toString()));
		boolean error = false;
		try {
			processImports();
		} catch (IOException e) {
			error = true;
			return new Result(Main.ExitCode.IO_ERROR, e);
		} catch (MappingException e) {
			error = true;
			return new Result(Main.ExitCode.FORMAT_ERROR, e);
		} catch (SQLException e) {
			error = true;
			return new Result(Main.ExitCode.DB_ERROR, e);
		} catch (ContentFeedFailureException e){
			LOGGER.error("Failed to push item feed to SmartAdvisor server");
			if(e.getFeedXML() != null)
				LOGGER.error(String.format("Item feed XML : %s", e.getFeedXML().getAbsolutePath()));
			LOGGER.error(String.format("Response code: %s [%s]", e.getCode(), e.getHint()));
			LOGGER.error(String.format("Response message: %s", e.getMessage()));
			LOGGER.error("Response errors:");
			for(String err : e.getErrors()){
				LOGGER.error(err);
			}
			error = true;
			// toExitCode maps each known service response code to its own exit code.
			return new Result(toExitCode(e.getCode()), e);
		} catch(Exception e) {
			error = true;
			return new Result(Main.ExitCode.UNKNOWN, e);
		} finally {
			if(error)
				dbManager.rollback();
			else
				dbManager.commit();
		}
		try {
			// Deletes run in a second transaction, so committed imports stay in place even if this
			// phase fails.
			processDeletes(runid);
			return new Result();
		} catch(Exception e) {
			error = true;
			return new Result(Main.ExitCode.UNKNOWN, e);
		} finally {
			if(error)
				dbManager.rollback();
			else
				dbManager.commit();
		}
	}
	
	private void processImports() throws Exception {
		if(fileManager.getQueuedSize() == 0) { 
			return;
		}
		File tempxml = null;
		for(File toproc : fileManager.getQueue()) {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug(String.format("Transitioning queued file to active: %s", toproc.getAbsolutePath()));
			// The file returned by toActive replaces the loop variable, so later moves act on the
			// file at its active location.
			toproc = fileManager.toActive(toproc);
			try {
				tempxml = createImportXML(toproc);
				LOGGER.info(String.format("Wrote item feed to temporary file: %s", tempxml.getAbsolutePath()));
			} catch(Exception e) {
				// Only a failure while building the XML is handled here; send moves the file
				// itself when posting fails.
				fileManager.toError(toproc);
				throw e;
			}
			if(LOGGER.isDebugEnabled())
				LOGGER.debug(String.format("Wrote %d items to temporary item feed file %s", count, tempxml.getAbsolutePath()));
			send(tempxml, toproc);
		}
	}
	
	private File createImportXML(File toproc) throws Exception {
		File tempxml = File.createTempFile(fileManager.getPrefix(), ".xml");
		ItemFeedWriter fw = null;
		FormatReader reader = FormatReaderFactory.newInstance(configuration);
		String accid = Long.toString(configuration.getRuntime().getParticipantAccountId());
		FileIterator<Entry> iter = null;
		MCItem item = null;
		Entry entry = null;
		EntryProcessorChain chain = configuration.getProcessChain();
		List<Entry> writes = null;
		try {
			fw = new ItemFeedWriter(tempxml);
			iter = reader.open(toproc);
			fw.start(configuration.getRuntime().getErrorLimit());
			while(iter.hasNext() && count < configuration.getRuntime().getMaxProducts()) {
				entry = iter.next();
				addVirtualValues(entry);
				writes = chain.process(entry);
				// The chain may return nothing for an entry, or several entries.
				if(writes == null || writes.isEmpty()) continue;
				for(Entry write : writes) {
					try {
						item = mapper.toItem(write);
					} catch(MissingMappingException e) {
						LOGGER.warn(String.format("Failed to map item - entry number: %d, error message = %s", write.getIndex(), e.getMessage()));
						continue;
					}
					fw.write(item);
					// Recording the item under runid keeps it out of this run's sync-delete set.
					dbManager.update(accid, item.getItemCode(), item.getName(), runid, runDate);
					count++;
				}
			}
			// entries still held back by the processor chain
			List<Entry> flushed = chain.finish();
			if(count < configuration.getRuntime().getMaxProducts() && !flushed.isEmpty()) {
				for(Entry write : flushed) {
					// Here the cap is checked before each flushed entry.
					if(count >= configuration.getRuntime().getMaxProducts()) {
						break;
					}
					try {
						item = mapper.toItem(write);
					} catch(MissingMappingException e) {
						LOGGER.warn(String.format("Failed to map item - entry number: %d, error message = %s", write.getIndex(), e.getMessage()));
						continue;
					}
					fw.write(item);
					dbManager.update(accid, item.getItemCode(), item.getName(), runid, runDate);
					count++;
				}
			}
			// end() runs only on success; on an exception the writer is only closed in finally.
			fw.end();
		} finally {
			IOUtils.close(iter);
			IOUtils.close((Flushable) fw);
		}
		return tempxml;
	}

	private void processDeletes(String runid) throws Exception {
		if(configuration.getRuntime().getDeleteMode() == RuntimeConfiguration.DeleteMode.SYNC) {
			syncDeletes(runid);
		} else {
			explicitDeletes(runid);
		}
	}
	
	/**
	 * Collects every item of the account whose last_run is not this run and writes them both to a
	 * delete feed XML and to a deletes.csv file. It then soft-deletes them in the database and
	 * posts the feed, with the CSV as the file moved to complete or error. With no such items,
	 * nothing is marked or sent.
	 */
	private void syncDeletes(String runid) throws Exception {
		LOGGER.debug(String.format("Calculating delete for run: %s", runid));
		File csv = null;
		File tempxml = null;
		String accid = Long.toString(configuration.getRuntime().getParticipantAccountId());
		OutputStreamWriter fw = null;
		ItemDeleteWriter idw = null;
		CloseableIterator<ItemEntry> iter = null;
		int count = 0;
		try {
			csv = new File(FileManager.TMP_DIR, fileManager.getPrefix() + "deletes.csv");
			tempxml = File.createTempFile(fileManager.getPrefix(), ".xml");
			idw = new ItemDeleteWriter(tempxml);
			iter = dbManager.getExcludedItems(accid, runid);
			fw = new OutputStreamWriter(new FileOutputStream(csv, false), "UTF-8");
			fw.write("\"accid\",\"item\",\"name\"\n");		
			idw.start();
			while(iter.hasNext()){
				ItemEntry next = iter.next();
				idw.write(next.getItem());
				StringBuilder sb = new StringBuilder();
				// escapeCsv quotes a value only when it contains a comma, a quote or a line break,
				// and doubles any inner quotes; for example, Big, Red becomes "Big, Red".
				sb.append(StringEscapeUtils.escapeCsv(next.getAccount())).append(',')
				  .append(StringEscapeUtils.escapeCsv(next.getItem())).append(',')
				  .append(StringEscapeUtils.escapeCsv(next.getName())).append('\n');
				fw.write(sb.toString());
				count++;
			}
			idw.end();
			idw.close();
			// The iterator is closed before deleteExcludedItems runs, which releases its result
			// set; the closes in finally cover the failure path.
			iter.close();
		} finally {
			IOUtils.close((Flushable) fw);
			IOUtils.close((Flushable) idw);
			IOUtils.close(iter);
		}
		if(count == 0){
			return;
		}
		dbManager.deleteExcludedItems(accid, runid);
		send(tempxml, csv);
	}
	
	/**
	 * Each delete file holds an item id in its first CSV column; blank rows and blank ids are
	 * skipped. Each id goes into that file's delete feed and marks the item deleted in the
	 * database. An IO or SQL failure moves the file to error, rolls back and rethrows, which ends
	 * the phase.
	 */
	private void explicitDeletes(String runid) throws Exception {
		if(fileManager.getDeletesSize() == 0) { 
			return;
		}
		ICsvListReader listReader = null;
		File tempxml = null;
		ItemDeleteWriter fw = null;
		// count is not reset for each file, so the debug line reports the running total across the
		// delete files processed so far.
		int count = 0;
		String accid = Long.toString(configuration.getRuntime().getParticipantAccountId());
		Date runDate = new Date();
		
		for(File toproc : fileManager.getDeletes()) {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug(String.format("Transitioning queued file to active: %s", toproc.getAbsolutePath()));
			toproc = fileManager.toActive(toproc);
			tempxml = File.createTempFile(fileManager.getPrefix(), ".xml");
			fw = new ItemDeleteWriter(tempxml);
			LOGGER.info(String.format("Writing item delete feed to temporary file: %s", tempxml.getAbsolutePath()));
			boolean error = false;
			try {
				fw.start();
				listReader = new CsvListReader(new FileReader(toproc), CsvPreference.STANDARD_PREFERENCE);
				List<String> entry = null;
				String itemid = null;
				while((entry = listReader.read()) != null){
					if(entry.size() == 0) continue;
					itemid = entry.get(0);
					if(itemid == null || itemid.trim().length() == 0) continue;
					fw.write(itemid);
					count++;
					dbManager.delete(accid, itemid, runid, runDate);
				}
				fw.end();
			} catch(IOException e){
				LOGGER.error(String.format("Failed to write item delete feed to file: %s", e.getMessage()), e);
				error = true;
				throw e;
			} catch(SQLException e) {
				LOGGER.error(String.format("Failed to update database: %s", e.getMessage()), e);
				error = true;
				throw e;
			} finally {
				IOUtils.close(listReader);
				IOUtils.close((Flushable) fw);
				if(error){
					toproc = fileManager.toError(toproc);
					dbManager.rollback();
				}
			}
			if(!error){
				if(LOGGER.isDebugEnabled())
					LOGGER.debug(String.format("Wrote %d items to temporary item feed file %s", count, tempxml.getAbsolutePath()));
				send(tempxml, toproc);
			}
		}
	}

	
	
	/**
	 * Posts the whole XML file as one string in ADDITIVE mode, passing the current time in
	 * milliseconds as the third argument. If the call throws, the processing file moves to error
	 * and the exception is rethrown. An unsuccessful response also moves the file to error and
	 * throws ContentFeedFailureException with the XML file attached; success moves it to complete.
	 */
	private void send(File tempxml, File processing) throws Exception {
		ImportResponse response = null;
		try {
			response = feedClient.feedXML(configuration.getRuntime().getEndpoint().toString(), configuration.getRuntime().getAuthId(), Long.toString(System.currentTimeMillis()), configuration.getRuntime().getParticipantAccountId(), IOUtils.toString(tempxml, Charset.forName("UTF-8")), "ADDITIVE", null);
		} catch(Exception e) {
			if(processing != null)
				fileManager.toError(processing);
			throw e;
		}
		if(response.isSuccessfull()){
			LOGGER.info("Successfully pushed item feed to SmartAdvisor server");
			fileManager.toComplete(processing);
		} else {
			fileManager.toError(processing);
			throw new ContentFeedFailureException(response.getResponseCode(), response.getResponseMessage(), response.getErrorReports(), tempxml);
		}
	}

	
	/**
	 * Each mapping's expressions run in order, and each one receives the previous result, starting
	 * from null. The last result is added to the entry under the mapping's file index and key. For
	 * example, expressions that yield "a" and then, from "a", "A" add the value "A".
	 */
	private void addVirtualValues(Entry entry){
		List<VirtualValueMapping> maps = configuration.getVirtualMappings();
		if(maps == null || maps.isEmpty()) return;
		for(VirtualValueMapping mapping :  maps){
			FileExpression fexp = mapping.getFileExpression();
			String result = null;
			for(Expression exp : mapping.getExpression()){
				result = exp.evaluate(null, entry, result);
			}
			entry.addValue(new Value(fexp.getIndex(), fexp.getKey(), result));
		}
	}
	
	/**
	 * Uses the same four response codes as the hints in ContentFeedFailureException.
	 */
	private Main.ExitCode toExitCode(String responseCode){
		if("IMPORT-00001".equals(responseCode))
			return Main.ExitCode.PARSE_ERROR;
		if("IMPORT-00002".equals(responseCode))
			return Main.ExitCode.VALIDATION_ERROR;
		if("IMPORT-00003".equals(responseCode))
			return Main.ExitCode.STREAM_ERROR;
		if("IMPORT-00004".equals(responseCode))
			return Main.ExitCode.AUTH_ERROR;
		return Main.ExitCode.UNKNOWN;
	}
	
}
