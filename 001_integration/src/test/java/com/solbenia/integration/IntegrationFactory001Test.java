package com.solbenia.integration;

// Runs 002's test against this part's own IntegrationFactory.
public class IntegrationFactory001Test extends IntegrationFactoryTest {
}
