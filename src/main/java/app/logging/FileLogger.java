/*
 * Appends comma-joined log lines to a single file in a configured directory. configure sets the
 * shared static directory, file name and line prefix, and log and logThrowable each wrap one entry
 * in a list and pass it to writeEntries. All four methods synchronize on the class, so a
 * configuration change and a write never interleave. Once the file length plus the new line's
 * length would pass 51200, the file is emptied before the line is written.
 */
package app.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import util.StringUtils2;

/**
 * 日志类
 */
public final class FileLogger {
    /**
     * 日志目录
     */
    public static String logDir = "";
    /**
     * 日志文件名
     */
    public static String logFileName = "";
    /**
     * 每行日志的前缀
     */
    public static String logHeader = "";

    /**
     * 配置
     * @param dir           日志目录
     * @param fileName      日志文件名
     * @param header        每行日志的前缀
     */
    public synchronized static void configure(String dir, String fileName, String header) {
        logDir = dir;
        logFileName = fileName;
        logHeader = header;
    }

    /**
     * 写日志
     * @param message    写的消息
     */
    public synchronized static void log(String message) {
        List<String> list = new ArrayList<String>();
        list.add(message);
        writeEntries(list);
    }

    /**
     * 记录异常
     * @param e  哪个异常
     */
    public synchronized static void logThrowable(Throwable e) {
        List<String> list = new ArrayList<String>();
        // A null throwable still produces a line, which then holds only the header and one empty
        // column.
        String content = "";
        if (e != null) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            content = errors.toString();
        }
        list.add(content);
        writeEntries(list);
    }

    /**
     * 写入日志文件
     * @param columns 每行包含的列
     */
    public synchronized static void writeEntries(List<String> columns) {
        // With the default empty fields this returns at once, so anything logged before configure
        // is dropped; logDir itself is not checked.
        if (StringUtils2.isEmpty(logFileName) || StringUtils2.isEmpty(logHeader)) {
            return;
        }
        // 行内容
        StringBuffer line = new StringBuffer();
        line.append(logHeader);

        for (String column : columns) {
            // Each column gets a ", " prefix, so header H and columns [a, b] give "H, a, b".
            line.append(", " + column);
        }

        line.append("\n");

        FileWriter fw = null;
        try {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(logDir, logFileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            long fileSize = file.length();
            // Example: a file of length 51190 and a 20-character line give 51210, which is over
            // the limit, so the file is truncated and afterwards holds only this line.
            if (fileSize + line.length() <= 51200) {
                // 追加进文件末尾
                fw = new FileWriter(file, true);
            } else {
                // 清空，重新写
                fw = new FileWriter(file);
            }

            fw.write(line.toString());
            fw.flush();
            fw.close();
        } catch (Exception e) {
            // 写入失败时忽略
        }
    }

}
