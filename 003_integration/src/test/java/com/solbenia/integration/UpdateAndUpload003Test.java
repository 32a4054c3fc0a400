package com.solbenia.integration;

// Runs 002's test through this part's own classes.
public class UpdateAndUpload003Test extends UpdateAndUploadTest {
}
