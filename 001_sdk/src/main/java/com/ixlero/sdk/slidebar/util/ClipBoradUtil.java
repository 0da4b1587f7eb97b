/*
 * Copies text to and reads text from the system clipboard, choosing the pre-Honeycomb text
 * clipboard or the newer clip-data service by SDK level. It also shows short toasts, either from a
 * string resource looked up by name at run time or from literal text.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 复制粘贴板类
 */
@SuppressWarnings("deprecation")
public class ClipBoradUtil {
	
	/**
	 * 复制到粘贴板中
	 * strInfo ：要粘贴的信息
	 * context ：上下文
	 * @return 返回true为复制成功，返回false为复制失败
	 */
	public static boolean copyStrToClipboard(String strInfo, Context context){
		// Starts as success. Any exception from the service lookup or the copy flips it to false,
		// so a failed copy still ends in a toast rather than a crash.
		boolean res = true;
		try {
			int sdk = android.os.Build.VERSION.SDK_INT;
			if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(strInfo);
			}
			else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("text label",strInfo);
				clipboard.setPrimaryClip(clip);
			}
		} catch (Exception e) {
			res = false;
		}
		// The toast argument is a resource name, not display text. showToast resolves it through
		// PPSResourcesUtil.getStringId, so both names are expected among the string resources.
		showToast(context, res ? "copy_successful" : "copy_fail");
		return res;
	}
	
	/**
	 * 获取粘贴板中的信息
	 */
	public static String getStrFromClipBoard(String strInfo, Context context){
		// strInfo is never read. The result stays null when any step throws, for example when the
		// newer service has no primary clip, and only the first clip item's text is returned.
		String res = null;
		try {
			int sdk = android.os.Build.VERSION.SDK_INT;
			if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				res = String.valueOf(clipboard.getText());
			}
			else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				res = String.valueOf((clipboard.getPrimaryClip().getItemAt(0).getText()));
			}
		} catch (Exception e) {}
		return res;
	}
	
	/**
	 * 显示提示信息
	 * @param content 字符串资源名
	 */
	public static void showToast(Context context, String content){
		// content is treated as a resource name and looked up through PPSResourcesUtil, whereas
		// showToastWithStringPassed shows its argument verbatim.
		Toast.makeText(context, 
				PPSResourcesUtil.getStringId(context, content),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示信息
	 * @param content 提示文字
	 */
	public static void showToastWithStringPassed(Context context, String content){
		Toast.makeText(context,
				content,
				Toast.LENGTH_SHORT).show();
	}
	
}
