/*
 * Replaces the process-wide default uncaught exception handler and chains to the one it replaced.
 * On a crash it writes the error info from ExceptionData into a timestamped file in a private app
 * directory, plus a copy in a per-day folder on external storage. It sets the Configure
 * out-of-memory flag when the stack trace mentions OutOfMemoryError, and starts ExceptionService
 * if the network is up. It then hands the throwable to the previous handler. install must run
 * first, since every step uses the stored context.
 */
package cn.garmevio.jane.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.common.util.NetWorkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

public class CaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	/*
	 * 应用程序Context对象
	 */
	private Context context;

	/*
	 * 系统默认的UncaughtException处理类
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/*
	 * 存放错误日志文件的文件夹名称
	 */
	public static final String ERROR_LOG_DIR_NAME = "error_log";

	public void install(Context context) {
		this.context = context;
		// The previous handler is captured before replacing it so that it can still be called
		// after logging and the platform's normal crash handling still runs.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}


	/**
	 * Order matters: the log is written before the service is started and before the previous
	 * handler runs, which may end the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		/*
		 * 记录错误信息
		 */
		recordException(throwable);

		StringWriter stringWriter = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stringWriter));
		String message = stringWriter.toString();
		// Checks the whole printed trace, including any "Caused by" sections, and skips the check
		// once the flag is already set.
		if(message != null && !Configure.isEasyOutMomery()){
			if(message.contains("OutOfMemoryError")){
				Configure.setEasyOutMomery(true);
			}
		}

		// The service is started only when a network is available; otherwise the log just stays on
		// disk.
		if(NetWorkUtils.isNetworkAvailable(context)){
			//启动异常服务
			Intent service = new Intent(context,ExceptionService.class);
			context.startService(service);
		}

		// Null when no default handler existed before install.
		if (this.defaultHandler != null) {
			this.defaultHandler.uncaughtException(thread, throwable);
		}
	}

	/*
	 * 记录系统出错日志，写入应用目录及SD卡
	 */
	private boolean recordException(Throwable throwable) {
		// When no error info is produced, nothing is written and false is returned.
		String response = ExceptionData.getErrorInfo(this.context, throwable);
		if (response != null) {
			return writeLogFile(response) != null;
		}
		return false;
	}

	/*
	 * 创建xml后缀的日志文件并写入信息，返回创建的文件名，失败时返回null
	 */
	private String writeLogFile(String logJson) {
		Date date = new Date();
		// Date's year is offset from 1900 and its month is zero-based, hence the additions; each
		// field after the year is zero-padded to two digits, e.g. month index 2 becomes "03",
		// followed by "_", the handler's hash code and ".xml".
		String fileName = String.format(Locale.getDefault(),
				"%d%02d%02d%02d%02d%02d",
				date.getYear() + 1900, date.getMonth() + 1, date.getDate(),
				date.getHours(), date.getMinutes(), date.getSeconds()) +
				"_" + this.hashCode() + ".xml";
		try {
			File logsDir = context.getDir(ERROR_LOG_DIR_NAME, Context.MODE_PRIVATE);
			String logsDirPath = logsDir.getPath();
			File file = new File(logsDirPath + File.separator + fileName);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// The finally block closes the stream even when the write throws; that exception then
			// reaches the outer catch, so null is returned and no external copy is made.
			try {
				fileOutputStream.write(logJson.getBytes());
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}

			// The external copy is attempted only after the private file was written, and its own
			// failures are swallowed, so the returned name reflects the private write alone.
			writeExternalLog(logJson, fileName);
			return fileName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 写入sdcard文件
	 */
	private void writeExternalLog(String log, String fileName) {
		try {
			Date date = new Date();
			// The folder is named yyyyMMdd under "PocoJane/log/" on external storage, so logs are
			// grouped per day.
			String dir = Environment.getExternalStorageDirectory() + File.separator +
					"PocoJane/log/" +
					String.format(Locale.getDefault(), "%d%02d%02d",
							date.getYear() + 1900, date.getMonth() + 1, date.getDate());
			File file = new File(dir);
			if (file.exists() || file.mkdirs()) {
				// Reuses the private file's base name with ".log" in place of ".xml".
				file = new File(dir + File.separator + fileName.replace(".xml", ".log"));
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					fileOutputStream.write(log.getBytes());
					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}
			}
		} catch (Exception ignored) {
		}
	}
}
