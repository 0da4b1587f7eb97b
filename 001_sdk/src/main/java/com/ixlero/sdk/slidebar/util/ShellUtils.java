package com.ixlero.sdk.slidebar.util;

import java.io.DataOutputStream;

/**
 * 执行shell命令(可用root权限)
 */
public class ShellUtils {

	/**
	 * 能否取得root权限
	 */
	public static boolean checkRootPermission() {
		return execCommand("echo root", true) == 0;
	}

	/**
	 * 执行命令
	 * 
	 * @param isRoot
	 *            是否经su执行
	 * @return 命令的退出码, 无法执行时为-1
	 */
	public static int execCommand(String command, boolean isRoot) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();
			return process.waitFor();
		} catch (Exception e) {
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
