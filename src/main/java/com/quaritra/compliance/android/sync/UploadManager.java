/*
 * Sends local attachment files to the server's upload endpoint and saves the server path each one
 * gets back into the database. uploadAttachableFiles decides per item whether to skip it, keep it
 * as is or upload it, and calls uploadFile for each upload. Each upload makes its own HTTP client
 * and shuts it down afterwards.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import timber.log.Timber;

public class UploadManager {

	public static final String TAG = UploadManager.class.getSimpleName();
	
	/**
	 * Uploads all existing local files which don't have a server path yet
	 * and stores the server path returned for them.
	 * Returns all Attachments, including these, which don't have a local path,
	 * so be sure to filter them
	 * 
	 * @throws java.io.IOException 
	 */
	public static <T extends Attachable> Collection<T> uploadAttachableFiles(Collection<T> attachables, Class<T> clazz, int attachmentFolderType) throws IOException {
		// A null input gives an empty result rather than an error.
		Collection<T> result = new ArrayList<T>();
		if (attachables != null) {
			for (T a : attachables) {
				// Items with no local file are kept, with their server path forced to an empty
				// string.
				if (Strings.isNullOrEmpty(a.getLocalPath())) {
					a.setServerPath("");
					result.add(a);
					continue;
				}
				File f = new File(a.getLocalPath());
				// Items whose local file no longer exists are dropped from the result.
				if (f.exists()) {
					// Items that already have a server path are kept without uploading again. An
					// IOException from an upload ends the whole loop.
					if (Strings.isNullOrEmpty(a.getServerPath())) {
						String serverPath = uploadFile(f, a.getAttachmentType(), attachmentFolderType);
						if (serverPath != null && !serverPath.isEmpty()) {
							// Collapses each doubled backslash into one, so a returned path of
							// dir\\file.png is stored as dir\file.png.
							a.setServerPath(serverPath.replaceAll("\\\\\\\\", "\\\\"));
							CMOBaseDaoImpl dao = null;
							try {
								dao = new CMOBaseDaoImpl<>(HelperFactory.getHelper().getConnectionSource(),
										a.getClass(), false);
							} catch (SQLException e) {
								Timber.e(e, "cannot get DAO ");
								// A DAO failure is turned into an unchecked exception, which stops
								// the remaining uploads.
								throw new IllegalStateException("cannot get DAO", e);
							}
							dao.update(a);
						} else {
							// A failed upload is logged and left out of the result, and its server
							// path stays empty.
							Timber.e("unfortunately couln't upload attachment " + a.getLocalPath());
							continue;
						}
					}
					result.add(a);
				}
			}
		}
		return result;
	}
	
	private static String uploadFile(File f, int attachmentType, int attachmentFolderType) throws IOException {
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		multipartEntityBuilder.addPart("attachment", new FileBody(f));
		CmoApplication instance = CmoApplication.getInstance();
		String url = instance.prepareUrl("/api/sync/files/upload");
		HttpPost postRequest = new HttpPost(url);
		// The attachment type, folder type and access token are sent as request headers, while the
		// file goes as the multipart part named attachment.
		postRequest.addHeader("AttachmentType", Integer.toString(attachmentType));
		postRequest.addHeader("AttachmentFolderType", Integer.toString(attachmentFolderType));
		postRequest.addHeader("Token", CmoApplication.getSettings().getServerAccessToken());
		postRequest.setEntity(multipartEntityBuilder.build());
		
		HttpClient httpclient = new DefaultHttpClient();
		try {
		HttpResponse response = httpclient.execute(postRequest);
		// Any status other than 200 gives null, which the caller treats as a failed upload.
		if (response.getStatusLine().getStatusCode() == 200) {
			String result = EntityUtils.toString(response.getEntity());
			Timber.i("successfully uploaded file "
	                + f.getName() + " to " + result);
			result = result.trim();
			// Strips at most one quote from each end after trimming, so a body of "dir\\a.png"
			// with a trailing newline becomes dir\\a.png.
			if (result.startsWith("\"")) {
				result = result.substring(1);
			}
			if (result.endsWith("\"")) {
				result = result.substring(0, result.length()-1);
			}
			
			return result;
		}
		
		return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
