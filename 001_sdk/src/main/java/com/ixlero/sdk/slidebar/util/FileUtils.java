package com.ixlero.sdk.slidebar.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 上传图片用的文件工具
 */
public class FileUtils {

	/** 上传图片的大小上限 */
	private static final long MAX_UPLOAD_SIZE = 5 * 1024 * 1024;

	/**
	 * 4.4及以上选择图片返回的Uri(文档Uri)转为文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				return LocalStorageProvider.uri2Path(context, ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(split[0])));
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return LocalStorageProvider.uri2Path(context, ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(split[1])));
			}
			return null;
		}
		return LocalStorageProvider.uri2Path(context, uri);
	}

	/**
	 * 文件是否超过5M
	 */
	public static boolean isLarge5M(File file) {
		return file.length() > MAX_UPLOAD_SIZE;
	}
}
