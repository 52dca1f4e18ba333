/*
 * Test helper that loads test-config.properties from the classpath into a shared static Properties
 * and endpoint, then uses them to provision a complete account on the IPS service through
 * ClientFactory clients. createCleanAccount creates a domain, an environment and a participant in
 * that domain, then a participant account that links the environment and participant. It finally
 * imports the bundled export430.xml into that account. Every step asserts that the response
 * succeeded, so the first failure throws and skips the rest. CONFIG and CONNECTOR_ENDPOINT are
 * public, mutable and static, so every caller in the JVM sees the same values.
 */
package com.calrivia.sdk.feeder.tests;

import com.calrivia.ips001.client.ClientFactory;
import com.calrivia.ips001.client.clients.DomainManagementClient;
import com.calrivia.ips001.client.clients.EnvironmentManagementClient;
import com.calrivia.ips001.client.clients.ImportClient;
import com.calrivia.ips001.client.clients.ParticipantAccountManagementClient;
import com.calrivia.ips001.client.clients.ParticipantManagementClient;
import com.calrivia.ips001.client.responses.ImportResponse;
import com.calrivia.ips001.client.responses.OperationResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import junit.framework.Assert;

import org.apache.commons.io.IOUtils;

public class IPSManager {

  public static final Properties CONFIG = new Properties();

  /**
   * Copied from the connector.endpoint property each time the config is loaded; it stays null when
   * that key is absent.
   */
  public static String CONNECTOR_ENDPOINT = null;

  static {
    try (InputStream in = IPSManager.class.getClassLoader().getResourceAsStream("test-config.properties")) {
      CONFIG.load(in);
    } catch (IOException ioe) {
      // A read failure during class initialisation is wrapped, so the class fails to load rather
      // than running with an empty config.
      throw new ExceptionInInitializerError(ioe);
    }
    CONNECTOR_ENDPOINT = CONFIG.getProperty("connector.endpoint");
  }

  /**
   * Properties.load adds or overwrites entries but never removes them, so keys dropped from the
   * file keep their earlier values after a reload.
   */
  public static void reloadConfig() throws IOException {
    try (InputStream in = IPSManager.class.getClassLoader().getResourceAsStream("test-config.properties")) {
      CONFIG.load(in);
    }
    CONNECTOR_ENDPOINT = CONFIG.getProperty("connector.endpoint");
  }

  public static void createCleanAccount(long accountID, String authCode, String authCred) throws IOException {
    // One code/credentials pair serves as the authentication, principal and interaction
    // credentials for every call below.
    final String ipsEndpoint = CONNECTOR_ENDPOINT;
    final String authenticationCode = authCode;
    final String authenticationCredentials = authCred;
    final String principalCode = authenticationCode;
    final String principalCredentials = authenticationCredentials;

    // One number names every entity. For accountID 42 all IDs are 42, the names are Domain-42,
    // Environment-42, Participant-42 and ParticipantAccount-42, and each description equals its
    // name.
    final long domainID = accountID;
    final String domainName = "Domain-" + accountID;
    final String domainDescription = domainName;

    final long environmentID = accountID;
    final String environmentName = "Environment-" + accountID;
    final String environmentDescription = environmentName;
    final long participantID = accountID;
    final String participantName = "Participant-" + accountID;
    final String participantDescription = participantName;
    final long participantAccountID = accountID;
    final String participantAccountName = "ParticipantAccount-" + accountID;
    final String participantAccountDescription = participantAccountName;
    final String interactionCode = authenticationCode;
    final String interactionCredentials = authenticationCredentials;
    final String currencyCode = "GBP";
    final String supportedLanguages = "en";
    final int sla = 0;
    final String provisioningFiles = "NO-PROVISIONING-DATA";
    final String licenseCode = "license001";
    final String email1 = "test-account@example.com";

    OperationResponse domainOperationResponse = null;
    DomainManagementClient domainManagementClient = ClientFactory.getInstance().getDomainManagementClient();
    // Order matters. The environment and participant calls pass domainID, and the participant
    // account call passes environmentID and participantID, so each step relies on the entities
    // created before it.
    domainOperationResponse = domainManagementClient
        .provisionDomain(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, domainID, domainName,
            domainDescription);
    // Assert.assertTrue throws on failure, so nothing after a failed step runs, and this method
    // does not remove entities already created.
    Assert.assertTrue("Failed to provision Domain: " + domainOperationResponse.getResponseMessage(), domainOperationResponse.isSuccessfull());

    OperationResponse environmentOperationResponse = null;
    EnvironmentManagementClient environmentManagementClient = ClientFactory.getInstance().getEnvironmentManagementClient();
    environmentOperationResponse = environmentManagementClient
        .provisionEnvironment(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, environmentID, environmentName,
            environmentDescription, domainID, currencyCode, supportedLanguages);
    Assert.assertTrue("Failed to provision Environment: " + environmentOperationResponse.getResponseMessage(), environmentOperationResponse.isSuccessfull());

    OperationResponse participantOperationResponse = null;
    ParticipantManagementClient participantManagementClient = ClientFactory.getInstance().getParticipantManagementClient();
    participantOperationResponse = participantManagementClient
        .provisionParticipant(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, participantID, participantName,
            participantDescription, domainID);
    Assert.assertTrue("Failed to provision Participant: " + participantOperationResponse.getResponseMessage(), participantOperationResponse.isSuccessfull());

    OperationResponse participantAccountOperationResponse = null;
    ParticipantAccountManagementClient participantAccountManagementClient = ClientFactory.getInstance().getParticipantAccountManagementClient();
    participantAccountOperationResponse = participantAccountManagementClient
        .provisionParticipantAccount(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, interactionCode,
            interactionCredentials, participantAccountID, participantAccountName, participantAccountDescription, environmentID, participantID, sla,
            provisioningFiles, licenseCode, email1, supportedLanguages);
    Assert.assertTrue("Failed to provision ParticipantAccount: " + participantAccountOperationResponse.getResponseMessage(), participantAccountOperationResponse
        .isSuccessfull());

    ImportResponse importResponse = null;
    ImportClient importClient = ClientFactory.getInstance().getImportClient();
    // The import targets the participant account just provisioned; the XML is read again from the
    // classpath on each call.
    importResponse = importClient.importXML(ipsEndpoint, authenticationCode, authenticationCredentials, participantAccountID, getBaseImportXML(), true, true);
    Assert.assertTrue("Failed to import for PA: " + importResponse.getResponseMessage(), importResponse.isSuccessfull());
  }

  // Returns the contents of the base import XML resource as a string.
  private static String getBaseImportXML() throws IOException {
    InputStreamReader isr = null;
    try {
      // The resource is decoded as UTF-8 whatever the platform default is, and IOUtils.toString
      // keeps the text as read, line breaks included.
      isr = new InputStreamReader(IPSManager.class.getClassLoader().getResourceAsStream("export430.xml"), "UTF-8");
      return IOUtils.toString(isr);
    } finally {
      // closeQuietly accepts a null reader and swallows close errors, so the caller sees either
      // the returned string or the original exception.
      IOUtils.closeQuietly(isr);
    }
  }

  /**
   * Holds only static members and is not meant to be instantiated.
   */
  private IPSManager() {
    // Private constructor to prevent instantiation.
  }

}
