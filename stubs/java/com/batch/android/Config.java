// Stand-in for the Batch SDK's Config (no served artifact): holds the API key.
package com.batch.android;

public class Config {
    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
