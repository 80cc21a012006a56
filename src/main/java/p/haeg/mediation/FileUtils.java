/*
 * Writes and reads whole text files by directory and file name. writeFile first makes sure the
 * directory exists, creating any missing parent directories, then replaces the file's content; any
 * failure becomes false. readFile returns the content line by line, each line ending in a newline.
 * It returns null when the file cannot be opened or read.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Utility class for handling file operations such as writing to and reading from files.
 */
public class FileUtils {

    /**
     * Writes the specified `content` to a file in the specified directory with the given file name.
     *
     * @param directoryPath The directory path where the file will be saved.
     * @param content       The content to be written to the file.
     * @param fileName      The name of the file to create or overwrite.
     * @return `true` if the file was successfully written, `false` otherwise.
     */
    public static boolean writeFile(@NonNull String directoryPath, @NonNull String content, @NonNull String fileName) {
        File directory = ensureDirectory(directoryPath);
        // An empty file name would make the target path the directory itself, so it is rejected
        // before any write.
        if (directory == null || TextUtils.isEmpty(fileName)) {
            return false;
        }

        File file = new File(directory, fileName);
        // FileWriter without an append flag truncates, so an existing file is fully replaced.
        // try-with-resources closes the writer even when the write fails.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the content of a file located in the specified directory with the given file name.
     *
     * @param directoryPath The directory path where the file is located.
     * @param filename      The name of the file to read.
     * @return The content of the file as a string, or `null` if it could not be read.
     * @throws Exception Declared for callers; read errors are returned as `null`.
     */
    @NonNull
    public static String readFile(@NonNull String directoryPath, @NonNull String filename) throws Exception {
        File file = new File(directoryPath, filename);
        file.exists();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so every line, including the last, gets "\n". Two
                // lines "a" and "b" read back as a, newline, b, newline, whatever the original
                // endings were.
                stringBuilder.append(line).append("\n");
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Ensures that the specified directory exists, creating it if necessary.
     *
     * @param directoryPath The directory path to ensure.
     * @return The `File` object representing the directory, or `null` if it could not be created.
     */
    @Nullable
    public static File ensureDirectory(@NonNull String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            // mkdirs also creates missing parent directories. It returns false on failure, which
            // becomes null here.
            if (!directory.mkdirs()) {
                return null;
            }
        }
        return directory;
    }
}
