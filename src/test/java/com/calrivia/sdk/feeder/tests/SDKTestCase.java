/*
 * Abstract JUnit 3 base for tests that need the test-config.properties settings and a freshly
 * provisioned IPS account. setUp loads the file before each test into this instance's own
 * Properties and connectorEndpoint, so no state is shared between test instances. Subclasses that
 * override setUp must call super.setUp() first. createCleanAccount then provisions a domain, an
 * environment, a participant and a participant account, all numbered by one ID. It imports
 * sdk-account-base-config-00001.xml into that account and fails the test at the first unsuccessful
 * response.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Abstract test class with some helper methods for accessing the test-config.properties values.
 * 
 */
public abstract class SDKTestCase extends TestCase {

  /**
   * Filled in by setUp. JUnit 3 creates one object per test method, so each test gets a fresh
   * copy.
   */
  protected Properties configProps = new Properties();
  protected String connectorEndpoint = null;

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("test-config.properties")) {
      configProps.load(in);
    }
    // Left null when the key is missing; createCleanAccount passes this value on unchanged as the
    // service endpoint.
    connectorEndpoint = configProps.getProperty("connector.endpoint");
  }

  /**
   * Must run after setUp, because the endpoint comes from connectorEndpoint. It declares no
   * IOException because reading the XML reports read errors through fail().
   */
  protected void createCleanAccount(long accountID, String authCode, String authCred) {
    final String ipsEndpoint = connectorEndpoint;
    final String authenticationCode = authCode;
    final String authenticationCredentials = authCred;
    final String principalCode = authenticationCode;
    final String principalCredentials = authenticationCredentials;

    // For accountID 7 every ID is 7, and the names are Domain-7, Environment-7, Participant-7 and
    // ParticipantAccount-7, each description matching its name.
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
    // Later calls reference IDs created here. The environment and participant need domainID, and
    // the participant account needs environmentID and participantID, so this order must be kept.
    domainOperationResponse = domainManagementClient
        .provisionDomain(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, domainID, domainName,
            domainDescription);
    // assertTrue throws on a failed response and ends the sequence; entities created earlier are
    // not undone here.
    assertTrue("Failed to provision Domain: " + domainOperationResponse.getResponseMessage(), domainOperationResponse.isSuccessfull());

    OperationResponse environmentOperationResponse = null;
    EnvironmentManagementClient environmentManagementClient = ClientFactory.getInstance().getEnvironmentManagementClient();
    environmentOperationResponse = environmentManagementClient
        .provisionEnvironment(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, environmentID, environmentName,
            environmentDescription, domainID, currencyCode, supportedLanguages);
    assertTrue("Failed to provision Environment: " + environmentOperationResponse.getResponseMessage(), environmentOperationResponse.isSuccessfull());

    OperationResponse participantOperationResponse = null;
    ParticipantManagementClient participantManagementClient = ClientFactory.getInstance().getParticipantManagementClient();
    participantOperationResponse = participantManagementClient
        .provisionParticipant(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, participantID, participantName,
            participantDescription, domainID);
    assertTrue("Failed to provision Participant: " + participantOperationResponse.getResponseMessage(), participantOperationResponse.isSuccessfull());

    OperationResponse participantAccountOperationResponse = null;
    ParticipantAccountManagementClient participantAccountManagementClient = ClientFactory.getInstance().getParticipantAccountManagementClient();
    participantAccountOperationResponse = participantAccountManagementClient
        .provisionParticipantAccount(ipsEndpoint, authenticationCode, authenticationCredentials, principalCode, principalCredentials, interactionCode,
            interactionCredentials, participantAccountID, participantAccountName, participantAccountDescription, environmentID, participantID, sla,
            provisioningFiles, licenseCode, email1, supportedLanguages);
    assertTrue("Failed to provision ParticipantAccount: " + participantAccountOperationResponse.getResponseMessage(), participantAccountOperationResponse
        .isSuccessfull());

    ImportResponse importResponse = null;
    ImportClient importClient = ClientFactory.getInstance().getImportClient();
    // getBaseImportXML is evaluated before the import request is made, so an unreadable resource
    // stops the test before the service is contacted for the import.
    importResponse = importClient.importXML(ipsEndpoint, authenticationCode, authenticationCredentials, participantAccountID, getBaseImportXML(), true, true);
    assertTrue("Failed to import for PA: " + importResponse.getResponseMessage(), importResponse.isSuccessfull());
  }

  private String getBaseImportXML() {
    StringBuilder sb = new StringBuilder();
    String xmlString = null;
    try (BufferedReader br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream("sdk-account-base-config-00001.xml"),
          "UTF-8"))) {
      String buffer = null;
      // readLine drops line terminators and nothing is appended between lines. A file holding <a>,
      // a newline and <b> therefore yields <a><b>, and text that spans lines loses its breaks.
      while ((buffer = br.readLine()) != null) {
        sb.append(buffer);
      }
      xmlString = sb.toString();
    } catch (IOException ex) {
      // fail throws, so the null xmlString is never returned on this path.
      fail("IOException : " + ex.getMessage());
    }
    return xmlString;
  }

}
