/*
 * Fetches three promotion resources over HTTP: an image, a package name and a text, each from the
 * same base address with a 10-second timeout. The constructor fires all three requests at once.
 * Each listener checks for status 200, posts its result to the render thread, stores it in a field
 * and calls game.customAdLoaded with IMAGE, PACKAGE or TEXT, so the game learns of each one
 * separately and in any order. A failed or non-200 request only logs and never calls back. dispose
 * frees the created textures and cancels the requests.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.net.HttpURLConnection;

public class Downloader {

	protected static final int IMAGE = 0, PACKAGE = 1, TEXT = 2;

	Net.HttpRequest httpImageRequest, httpTextRequest, httpPromoTextRequest;
	String packageName, promoText;
	Texture customAdT, blackT;
	TextureRegion customAdR, blackR;
	Game game;

	
	
	public Downloader(Game game){
		this.game = game;
		download();
	}
	
	public void download() {
		// The promotion server's address; the promo.url setting points it elsewhere.
		String base = System.getProperty("promo.url", "https://cdn.example/promo/");
		// File names are appended straight onto base, so the base must end with a slash.
		String url = base + "customAdLand.png";
		String httpMethod = Net.HttpMethods.GET;
		httpImageRequest = new Net.HttpRequest(httpMethod);
		httpImageRequest.setUrl(url);
		httpImageRequest.setTimeOut(10 * 1000);
		Gdx.net.sendHttpRequest(httpImageRequest, new ImageListener());

		url = base + "promo.txt";
		httpTextRequest = new Net.HttpRequest(httpMethod);
		httpTextRequest.setUrl(url);
		httpTextRequest.setTimeOut(10 * 1000);
		Gdx.net.sendHttpRequest(httpTextRequest, new TextListener());
		
		url = base + "promoText.txt";
		httpPromoTextRequest = new Net.HttpRequest(httpMethod);
		httpPromoTextRequest.setUrl(url);
		httpPromoTextRequest.setTimeOut(10 * 1000);
		Gdx.net.sendHttpRequest(httpPromoTextRequest, new PromoTextListener());
	}
	
	/**
	 * Textures exist only if the image arrived, hence the null checks; the requests are cancelled
	 * whether or not they have completed.
	 */
	public void dispose(){
		if (customAdT != null)
			customAdT.dispose();
		if (blackT != null)
			blackT.dispose();
		if (httpImageRequest != null)
			Gdx.net.cancelHttpRequest(httpImageRequest);
		if (httpTextRequest != null)
			Gdx.net.cancelHttpRequest(httpTextRequest);
		if (httpPromoTextRequest != null)
			Gdx.net.cancelHttpRequest(httpPromoTextRequest);
	}

	private class ImageListener implements HttpResponseListener {

		@Override
		public void handleHttpResponse(HttpResponse httpResponse) {
			final int statusCode = httpResponse.getStatus().getStatusCode();
			// A non-200 reply logs and returns, so customAdLoaded(IMAGE) is never called and
			// customAdR stays null.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Gdx.app.log("Downloader",
						"An error ocurred since statusCode is not OK: "
								+ statusCode);

				return;
			}

			// The bytes are read here on the network thread, but the texture is built on the
			// render thread through postRunnable, since textures need the GL context.
			final byte[] rawImageBytes = httpResponse.getResult();

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Pixmap pixmap = new Pixmap(rawImageBytes, 0,
							rawImageBytes.length);
					customAdT = new Texture(pixmap);
					pixmap.dispose();
					
					customAdT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
					// Uses only the top-left 400x256 pixels of the downloaded image.
					customAdR = new TextureRegion(customAdT, 0, 0, 400, 256);
					
					// blackR is assigned only after this call returns, so code run inside
					// customAdLoaded(IMAGE) cannot use it yet.
					game.customAdLoaded(IMAGE);
					
					// A one-pixel texture of black at 70% alpha, giving a region for a translucent
					// black fill.
					Pixmap p = new Pixmap(1, 1, Format.RGBA8888);
					p.setColor(0f, 0f, 0f, 0.7f);
					p.fillRectangle(0, 0, 1, 1);
					blackT = new Texture(p);
					p.dispose();
					
					blackR = new TextureRegion(blackT, 0, 0, 1, 1);
				}
			});
		}

		@Override
		public void failed(Throwable t) {
			Gdx.app.log("Downloader", "This failed: " + t.getMessage());
		}

		@Override
		public void cancelled() {
		}
	}
	
	private class TextListener implements HttpResponseListener {

		@Override
		public void handleHttpResponse(HttpResponse httpResponse) {
			final int statusCode = httpResponse.getStatus().getStatusCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Gdx.app.log("Downloader",
						"An error ocurred since statusCode is not OK");

				return;
			}

			// The whole response body becomes packageName as returned, with no trimming.
			final String response = httpResponse.getResultAsString();

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// Assigned on the render thread before the callback, so game code reading
					// packageName there sees it set.
					packageName = response;
					game.customAdLoaded(PACKAGE);
				}
			});
		}

		@Override
		public void failed(Throwable t) {
			Gdx.app.log("Downloader", "This failed: " + t.getMessage());
		}

		@Override
		public void cancelled() {
		}
	}
	
	private class PromoTextListener implements HttpResponseListener {

		@Override
		public void handleHttpResponse(HttpResponse httpResponse) {
			final int statusCode = httpResponse.getStatus().getStatusCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				Gdx.app.log("Downloader",
						"An error ocurred since statusCode is not OK");

				return;
			}

			final String response = httpResponse.getResultAsString();

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					promoText = response;
					game.customAdLoaded(TEXT);
				}
			});
		}

		@Override
		public void failed(Throwable t) {
			Gdx.app.log("Downloader", "This failed: " + t.getMessage());
		}

		@Override
		public void cancelled() {
		}
	}
}
