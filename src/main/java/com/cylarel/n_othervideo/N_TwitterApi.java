/*
 * Looks up a single tweet through twitter4j with application-only authentication and collects its
 * image links, mp4 video variant links and text into an N_MediaObjects. getTweetId turns a
 * twitter.com URL into the numeric id that twitter expects. The lists and the text are instance
 * fields that persist across calls. A second call on the same instance therefore appends to the
 * same lists and returns a list holding two N_MediaObjects.
 */
package com.cylarel.n_othervideo;

import android.os.StrictMode;

import com.cylarel.util.N_regex;

import java.util.ArrayList;

import twitter4j.ExtendedMediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

class N_TwitterApi {
	private Twitter twitter;
	private OAuth2Token token;
	private String text;
	private ArrayList<String> videolist = new ArrayList<>();
	private ArrayList<String> imagelist = new ArrayList<>();
	private ArrayList<N_MediaObjects> mediaentities = new ArrayList<>();

	N_TwitterApi() {
	}

	/**
	 * Requests a bearer token first. If one comes back, a second client configured with that token
	 * does the lookup. If none does, a plain application-only client is built and asked for a
	 * token itself before the lookup.
	 */
	ArrayList<N_MediaObjects> twitter(String tweetId) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
		cb.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
		cb.setApplicationOnlyAuthEnabled(true);

		try {
			token = new TwitterFactory(cb.build()).getInstance().getOAuth2Token();
		} catch (TwitterException ex) {
			ex.printStackTrace();
		}
		if (token != null) {
			ConfigurationBuilder cb2 = new ConfigurationBuilder();
			cb2.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
			cb2.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
			cb2.setOAuth2AccessToken(token.getAccessToken());
			cb2.setOAuth2TokenType(token.getTokenType());
			cb2.setApplicationOnlyAuthEnabled(true);

			twitter = new TwitterFactory(cb2.build()).getInstance();

		} else {

			ConfigurationBuilder cb3 = new ConfigurationBuilder();
			cb3.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
			cb3.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
			cb3.setApplicationOnlyAuthEnabled(true);

			twitter = new TwitterFactory(cb3.build()).getInstance();

			try {
				twitter.getOAuth2Token();
			} catch (twitter4j.TwitterException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
			}
		}

		try {
			// An empty or non-numeric id, as getTweetId gives for a URL that is not a Twitter URL,
			// fails like a lookup.
			Status status = twitter.showStatus(Long.parseLong(tweetId));
			if (status != null) {
				if (status.getText() != null) {
					text = status.getText();
				}

				// Each media entity adds its https media URL, and each of its variants adds a link
				// when the content type contains "mp4". For example, "video/mp4" is kept, while
				// "application/x-mpegURL" is skipped.
				for (ExtendedMediaEntity mediaEntity : status.getExtendedMediaEntities()) {
					if (mediaEntity.getMediaURLHttps() != null) {
						imagelist.add(mediaEntity.getMediaURLHttps());
					}
					for (ExtendedMediaEntity.Variant video : mediaEntity.getVideoVariants()) {
						if (video.getContentType().toLowerCase().contains("mp4")) {
							videolist.add(video.getUrl());
						}
					}
				}
			}
		} catch (TwitterException | NumberFormatException ex) {
			ex.printStackTrace();
		}
		// One N_MediaObjects is added even when the lookup failed, with empty lists and text left
		// as it was before, which is null on a first call.
		N_MediaObjects mediaObjects = new N_MediaObjects(imagelist, videolist, text);
		mediaentities.add(mediaObjects);
		return mediaentities;
	}

	static String getTweetId(String twitterUrl) {
		if (twitterUrl.contains("twitter.com")) {
			// Takes the digits after "status/"; "…/status/123?s=20" and "…/status/123/photo/1"
			// give "123".
			return N_regex.getBack(twitterUrl, "status\\/(\\d+)");
		}
		return "";
	}
}
