/*
 * Runs one command in a su shell and reports its merged output and exit code.
 */
package com.android.common.install;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ShellUtils {

	/**
	 * 是否能获得 root 权限
	 */
	public static boolean checkRootPermission() {
		return execCommand("echo root", new StringBuilder()) == 0;
	}

	/**
	 * 在 root shell 里执行命令，输出（含错误输出）追加到 out
	 * 
	 * @return 退出码，不能执行时 -1
	 */
	static int execCommand(String command, StringBuilder out) {
		try {
			Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStream os = process.getOutputStream();
			// The trailing exit ends the su shell, so the read loop reaches end of stream and
			// waitFor can return.
			os.write((command + "\nexit\n").getBytes());
			os.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// All output is read before waitFor, so the process cannot block on a full output
			// pipe.
			for (String line; (line = reader.readLine()) != null;)
				out.append(line).append('\n');
			return process.waitFor();
		} catch (Exception e) {
			// Any failure, such as no su binary, gives -1, which checkRootPermission counts as no
			// root.
			return -1;
		}
	}
}
