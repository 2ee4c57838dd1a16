package za.co.melsania.genesissystems.control;

import okhttp3.OkHttpClient;

import za.co.melsania.genesissystems.GENESIS;

/**
 * Singleton for obtaining the OkHttpClient instance.
 * <p/>
 * Use {@link #getInstance()} to obtain the instance.
 * 
 */
public class OkHttpClientSingleton {
	
	private static OkHttpClient instance = null;
	
	public synchronized static OkHttpClient getInstance() {
		if (instance == null) {
			if (!GENESIS.USE_UNSAFE_WEB) {
				instance = new OkHttpClient.Builder().build();
			} else {
				instance = UnsafeOkHttpClient.getUnsafeOkHttpClientRetry();
			}
		}
		
		return instance;
	}
}
