package com.zalvavik.whitelabel.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.exception.GTWrapperException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.translation.JSONTranslator;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * File Utility
 */
public class FileUtil {

    /**
     * Directly access a directory, iterating through its files and
     * directories with its corresponding callback
     *
     * @param fdAccessor      Callback to apply on files and directories
     * @param fileDirectory   File directory to be iterated
     */
    public static void accessFileDirectory(FileDirectoryAccessCallback fdAccessor, File fileDirectory) {
        accessFileDirectory (fdAccessor, fileDirectory, null);
    }

    /**
     * Directly access a directory, iterating through its files and
     * directories with its corresponding callback
     *
     * @param fdAccessor      Callback to apply on files and directories
     * @param fileDirectory   File directory to be iterated
     * @param filter          Filter to be applied if the fileDirectory is
     *                        a directory
     */
    public static void accessFileDirectory(FileDirectoryAccessCallback fdAccessor, File fileDirectory, FilenameFilter filter) {
        // Returns without calling either callback when the path is not a directory, including when
        // it does not exist.
        if (!fileDirectory.isDirectory()) { // File is not a directory
            return;
        }

        File[] filesInDir = null;                 // List of Files in the directory

        if (filter != null) {
            filesInDir = fileDirectory.listFiles(filter);
        } else {
            filesInDir = fileDirectory.listFiles();
        }

        // Only direct children are visited, with no recursion; a callback that wants to go deeper
        // can call this method again from doWithDirectory.
        for (File fileHandle : filesInDir) {
            if (fileHandle.isDirectory()) {       // If the file is a directory,
                fdAccessor.doWithDirectory(fileHandle);
            } else {                              // If the file is not a directory,
                fdAccessor.doWithFile(fileHandle);
            }
        }
    }

    /**
     * Get a File Handle from the directory given in the path
     *
     * @param dir     Target Directory
     * @param filePath (Relative) Path to the file
     *
     * @return
     *      File handle of the file within the directory
     */
    public static File getFileFromDir(File dir, String filePath) {
        // filePath is resolved relative to dir, so "a/b.json" names a file inside the subdirectory
        // "a" of dir.
        return new File(dir, filePath);
    }

    /**
     * Get the private directory of the current user
     *
     * @return
     *      Directory of the current user
     */
    public static File getUserDir() {
        return getUserDir(Context.MODE_PRIVATE);
    }

    /**
     * Get the private directory of the current user
     *
     * @param mode
     *      File Mode
     *
     * @return
     *      Directory of the current user
     */
    public static File getUserDir(int mode) {
        return getUserDir(String.valueOf(AppSession.curUserId()), mode);
    }

    /**
     * Get the private directory of the user with the given user ID
     *
     * @param userId
     *      User identification to get the directory from
     *
     * @return
     *      Directory of the user
     */
    public static File getUserDir(String userId) {
        return getUserDir(userId, Context.MODE_PRIVATE);
    }

    /**
     * Get the private directory of the user with the given user ID
     *
     * @param userId
     *      User identification to get the directory from
     * @param mode
     *      File Mode
     *
     * @return
     *      Directory of the user
     */
    public static File getUserDir(String userId, int mode) {
        // Context.getDir creates the directory if it is missing, and prefixes the name on disk
        // with "app_".
        return App.getContext().getDir(userId, mode);
    }

    /**
     * Get the private file of the current user with the given file name
     *
     * @param fileName
     *      File name
     *
     * @return
     *      File of the current user
     */
    public static File getUserFile(String fileName) {
        return getFileFromDir(getUserDir(), fileName);
    }

    /**
     * Get the private file of the current user with the given file name
     *
     * @param fileName
     *      File name
     * @param mode
     *      File Mode
     *
     * @return
     *      File of the current user
     */
    public static File getUserFile(String fileName, int mode) {
        return getFileFromDir(getUserDir(mode), fileName);
    }

    /**
     * Get the private file of the user with the given user ID and file name
     *
     * @param userId
     *      User identification to get the file from
     * @param fileName
     *      File name
     *
     * @return
     *      File of the user
     */
    public static File getUserFile(String userId, String fileName) {
        return getFileFromDir(getUserDir(userId), fileName);
    }

    /**
     * Get the private file of the user with the given user ID and file name
     *
     * @param userId
     *      User identification to get the file from
     * @param fileName
     *      File name
     * @param mode
     *      File Mode
     *
     * @return
     *      File of the user
     */
    public static File getUserFile(String userId, String fileName, int mode) {
        return getFileFromDir(getUserDir(userId, mode), fileName);
    }

    @SuppressWarnings("unused")
    public static File getCacheFile(String fileName) {
        return new File(App.getContext().getCacheDir(), fileName);
    }

    @SuppressWarnings("unused")
    public static File getInternalFile(String fileName) {
        return new File(App.getContext().getFilesDir(), fileName);
    }

    /**
     * Get the external root directory assigned for the photos of the app
     * If it is impossible to get access the external storage, then finds
     * the internal directory for storage
     *
     * @return
     *      External directory for the photos
     */
    public static File getMediaDirectory(MediaType type) {
        return getMediaDirectory(type, false);
    }

    /**
     * Get the external root directory assigned for photos and videos of the app
     * If it is impossible to get access the external storage, then finds
     * the internal directory for storage
     *
     * @param enableReadAccess
     *      Whether to enable read access. If set to false, will only
     *      return a writable location.
     *
     * @return
     *      External directory for the photos
     */
    public static File getMediaDirectory(MediaType type, boolean enableReadAccess) {
        // Default App Gallery name
        String galleryName = App.getContext().getString(R.string.setting_gallery_name);

        File picStorageDir;                   // The file directory of the conglomerate photos
        ExternalStorageState state = new ExternalStorageState();

        // Read-only external storage is accepted only when enableReadAccess is true. Otherwise it
        // falls back to internal storage like unmounted storage does, and that path never shows a
        // toast or returns null.
        if (!state.isExternalStorageAvailable() || (!enableReadAccess && !state.isExternalStorageWriteable())) {
            // If the external storage is unavailable, or not writable when write access is needed,
            // we use the internal storage

            return App.getContext().getDir(
                    type.getDirName(),
                    Context.MODE_PRIVATE);
        }

        // FROYO is API level 8. Only this branch nests the gallery name folder inside the standard
        // Pictures or Movies directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Higher versions of Android allow storage in the Public Directory
            picStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory (
                            type.getDirName()), galleryName);
        } else {
            // Lower version, simply use root directory + photo directory name as
            // the root directory
            picStorageDir = new File(
                    Environment.getExternalStorageDirectory()
                            + File.separator
                            + type.getDirName());
        }

        // Directory does not exist (probably first run)
        if (!picStorageDir.exists()) {
            // The notice is shown before mkdirs runs, so it appears even when creation then fails.
            App.toastMsg("Please wait while directory for camera pictures is created for the first time");

            // Attempt to make all dirs
            if (!picStorageDir.mkdirs()) {
                App.toastMsg("Error creating media storage directory for camera output");

                FirebaseCrash.log("FileUtil: Error creating media storage directory for camera output");
                FirebaseCrash.report(GTWrapperException.wrapException(
                        new Exception ("FileUtil: Error creating media storage directory for camera output"))
                        .showDetail().surface().makeNoise().report());

                // Null is returned only when external storage was usable but the directory could
                // not be created. Callers such as makeOutputMediaFile must check for it.
                return null;
            }
        }

        // The directory is only guaranteed to exist; writability is not checked again here.
        return picStorageDir;
    }

    public static String getMimeTypeFromFilePath(String filePath) {
        return getMimeTypeFromFilePath(filePath, null);
    }

    public static String getMimeTypeFromFilePath(String filePath, String fallbackExtension) {
        // fallbackExtension is used only when the path has no usable extension. For example,
        // "clip" with fallback "mp4" is looked up as "mp4".
        String type = getExtensionFromFilePath(filePath);

        if (type == null) {
            type = fallbackExtension;
        }

        return MimeTypeMap.getSingleton()
                          .getMimeTypeFromExtension(type);
    }

    public static String getFileNameFromFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }

        // Backslashes are turned into slashes only to find the last separator. The replacement
        // keeps the length, so the index is also valid in the original string. For example,
        // "a\b/c.jpg" gives "c.jpg", and a trailing separator gives "".
        int inx = filePath.replaceAll("\\\\", "/").lastIndexOf("/");

        if (inx >= 0) {
            return filePath.substring(inx + 1);
        }

        return filePath;
    }

    public static String getExtensionFromFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }

        // Requires inx > 0, so a name that starts with its only dot, such as ".nomedia", has no
        // extension. "x.tar.gz" gives "gz", and a trailing dot gives "".
        int inx = filePath.lastIndexOf(".");

        if (inx > 0) {
            return filePath.substring(inx + 1);
        }

        return null;
    }

    public static boolean hasMediaTypeOf(String mimeType, MediaType type) {
        // Prefix match on the MIME type, so "image/png" counts as IMAGE and a null MIME type never
        // matches.
        return (mimeType != null
                && mimeType.startsWith(type.getMimeTypePrefix()));
    }

    /**
     * Create a File for saving an image or video
     *
     * @param type
     *      MediaType of the file
     * @return
     *      File handle for the new media file, or null if no media directory is available
     */
    public static File makeOutputMediaFile (MediaType type){
        // Timestamp for uniqueness
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());

        // The timestamp has one-second resolution, so two calls within the same second produce the
        // same name. The name looks like "IMG_<yyyyMMdd_HHmmss>.jpg".
        File storageDir = getMediaDirectory(type);

        if (storageDir == null) {
            return null;
        }

        // File name
        return new File(storageDir, type.getFileNamePrefix()
                + "_"
                + timeStamp
                + "."
                + type.getFileExtension());
    }

    /**
     * Write a MultiMap into a JSON file, given the file handle as a File object
     *
     * @param mMap      Multimap to be stored
     * @param targetFileHandle      Target directory and file to write the JSON file
     *
     * @throws IOException
     */
    public static void writeToJSONFile(MultiMap mMap, File targetFileHandle) throws IOException, JSONException {
        // FileOutputStream truncates an existing file rather than appending to it.
        FileOutputStream fileStream = new FileOutputStream(targetFileHandle);

        writeToJSONFile(mMap, fileStream);
    }

    /**
     * Write a MultiMap into a JSON file on the internal storage, given the file name.
     * Handy if you want to store the JSON file locally instead of storing it in your
     * SD card
     *
     * @param mMap      Multimap to be stored
     * @param fileName      File name to be written
     *
     * @throws IOException
     */
    public static void writeToJSONFile(MultiMap mMap, String fileName) throws IOException, JSONException {
        writeToJSONFile(mMap, fileName, Context.MODE_PRIVATE);
    }

    /**
     * Write a MultiMap into a JSON file on the internal storage, given the file name.
     * Handy if you want to store the JSON file locally instead of storing it in your
     * SD card
     *
     * @param mMap      Multimap to be stored
     * @param fileName      File name to be written
     *
     * @throws IOException
     */
    public static void writeToJSONFile(MultiMap mMap, String fileName, int filePermissionMode) throws IOException, JSONException {
        // openFileOutput writes into the app's files directory. fileName must not contain path
        // separators, and mode 0 (MODE_PRIVATE) replaces any existing file.
        FileOutputStream fileStream = App.getContext().openFileOutput(fileName, filePermissionMode);

        writeToJSONFile(mMap, fileStream);
    }

    /**
     * Write a MultiMap into a JSON file, given the file output stream handle
     *
     * @param mMap      Multimap to be stored
     * @param targetFileHandle      Target file stream handle to write the JSON file
     *
     * @throws IOException
     */
    public static void writeToJSONFile(MultiMap mMap, FileOutputStream targetFileHandle) throws IOException, JSONException {
        try {
            // The JSON is serialised fully before anything is written, so a JSONException leaves the
            // target file empty and does not write partial content.
            String fileString = JSONTranslator.writeJSON (mMap);

            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            targetFileHandle.write(fileString.getBytes());
            targetFileHandle.flush();
        } finally {
            // This closes the caller's stream, also on a failure, so the stream cannot be reused
            // after this call.
            targetFileHandle.close ();
        }
    }

    /**
     * Reads JSON data into an application MultiMap from a Multimap stored in a JSON file.
     *
     * @param requiredKeys  Refer to JSONTranslator.parseJSONString
     * @param targetFile    The target file to read the JSON data from
     *
     * @return  A MultiMap containing the JSON data stored in the file
     * @throws IOException
     * @throws JSONException
     */
    public static MultiMap readJSONFile(String[] requiredKeys, File targetFile) throws IOException, JSONException {
        return readJSONFile(requiredKeys, new FileInputStream (targetFile));
    }

    /**
     * Reads JSON data into an application MultiMap from a Multimap stored in a JSON file.
     *
     * @param requiredKeys  Refer to JSONTranslator.parseJSONString
     * @param fileName      The file, within the app's internal storage, to read the JSON data from
     *
     * @return  A MultiMap containing the JSON data stored in the file
     * @throws IOException
     * @throws JSONException
     */
    @SuppressWarnings("unused")
    public static MultiMap readJSONFile(String[] requiredKeys, String fileName) throws IOException, JSONException {
        return readJSONFile(requiredKeys, App.getContext().openFileInput(fileName));
    }

    /**
     * Reads JSON data into an application MultiMap from a Multimap stored in a JSON file.
     *
     * @param requiredKeys  Refer to JSONTranslator.parseJSONString
     * @param targetFileStream    The target file stream to read the JSON data from
     *
     * @return  A MultiMap containing the JSON data stored in the file
     * @throws IOException
     * @throws JSONException
     */
    public static MultiMap readJSONFile(String[] requiredKeys, FileInputStream targetFileStream) throws IOException, JSONException {
        BufferedInputStream fileReader = new BufferedInputStream (targetFileStream);
        String tmpString = StreamUtil.readInputStreamToString(fileReader);

        // A null result from the stream reader yields a null MultiMap instead of an exception, so
        // callers must handle null.
        if (tmpString != null) {
            JSONTranslator translator = new JSONTranslator(requiredKeys);

            return translator.parseJSONString(tmpString);
        }

        return null;
    }

    /**
     * Read File content and convert it to byte array
     *
     * @param targetFile
     *      Target file to read
     *
     * @return
     *      Byte array of the content of the file
     *
     * @throws IOException
     */
    @SuppressWarnings("unused")
    public static byte[] readFileToByteArray(File targetFile) throws IOException {
        return readFileToByteArray(new FileInputStream (targetFile));
    }

    /**
     * Read File content and convert it to byte array
     *
     * @param targetDirFile Target file to read
     *
     * @return
     *      Byte array of the content of the file
     *
     * @throws IOException
     */
    public static byte[] readFileToByteArray(String targetDirFile) throws IOException {
        return readFileToByteArray(new FileInputStream(targetDirFile));
    }

    /**
     * Read File content and convert it to byte array
     *
     * @param fileName File to read
     * @param toUserDir
     *      Whether to read the file from the app's internal storage instead of
     *      treating fileName as a path
     *
     * @return
     *      Byte array of the content of the file
     *
     * @throws IOException
     */
    public static byte[] readFileToByteArray(String fileName, boolean toUserDir) throws IOException {
        if (toUserDir) {
            return readFileToByteArray(App.getContext().openFileInput(fileName));
        } else {
            return readFileToByteArray(fileName);
        }
    }

    /**
     * Given the file input stream, extract its byte contents. Works best for small file.
     *
     * To extract large files, use connection like network streams, use a pre-defined
     * byte array and read into that given byte array, and consume/send it each time
     * instead of reading all of the files at once.
     *
     * @param targetFileStream
     *      File Input stream of the current file
     *
     * @return
     *      Byte array of the content of the file
     *
     * @throws IOException
     */
    public static byte[] readFileToByteArray(FileInputStream targetFileStream) throws IOException {
        BufferedInputStream inStream = new BufferedInputStream(targetFileStream);
        // The whole file is loaded into memory, so it is suitable only for small files.
        return StreamUtil.readInputStream(inStream);
    }

    /**
     * Types of accessible contents within a file directory (Either file or a
     * directory)
     *
     * Abstraction of operations directly called upon each of
     * the file directory contents
     */
    public interface FileDirectoryAccessCallback {
        void doWithFile(File fileHandle);
        void doWithDirectory(File fileHandle);
    }

    /**
     * Captures the storage state once, at construction. checkExternalStorageState re-evaluates the
     * stored string and does not query the device again.
     */
    public static class ExternalStorageState {
        private String state;
        private boolean externalStorageAvailable = false;
        private boolean externalStorageWriteable = false;

        public ExternalStorageState(String state) {
            this.state = state;

            checkExternalStorageState();
        }

        public ExternalStorageState() {
            this(Environment.getExternalStorageState());
        }

        /**
         * Checks if External Storage is available for read and write
         */
        public void checkExternalStorageState() {
            // The constant is the receiver of equals, so a null state falls into the last branch,
            // which allows neither reading nor writing.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                externalStorageAvailable = true;
                externalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                externalStorageAvailable = true;
                // Read-only media is reported as available but not writable. getMediaDirectory
                // accepts it only when read access is enabled.
                externalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                externalStorageAvailable = false;
                externalStorageWriteable = false;
            }
        }

        public boolean isExternalStorageAvailable() {
            return externalStorageAvailable;
        }

        public boolean isExternalStorageWriteable() {
            return externalStorageWriteable;
        }
    }

    public static enum MediaType {
        /**
         * Argument order is: directory name, file name prefix, extension, MIME prefix, sample MIME
         * type, and type-mismatch message resource.
         */
        IMAGE       ("Pictures", "IMG", "jpg", "image", "image/jpeg", R.string.txt_failure_userinput_filepick_typemismatch_image),
        VIDEO       ("Movies", "VID", "mp4", "video", "video/mp4", R.string.txt_failure_userinput_filepick_typemismatch_video);

        private String dirName;
        private String fileNamePrefix;
        private String fileExtension;
        private String mimeTypePrefix;
        private String sampleMimeType;
        private int    mismatchErrorMessageResId;

        private MediaType(String dirName, String fileNamePrefix, String fileExtension, String mimeTypePrefix, String sampleMimeType, int mismatchErrorMessageResId) {
            this.dirName = dirName;
            this.fileNamePrefix = fileNamePrefix;
            this.fileExtension  = fileExtension;
            this.mimeTypePrefix = mimeTypePrefix;
            this.sampleMimeType = sampleMimeType;
            this.mismatchErrorMessageResId = mismatchErrorMessageResId;
        }

        public String getDirName() {
            // Every current constant is handled by the switch, so the dirName field is returned
            // only for constants not listed here.
            switch (this) {
                case IMAGE:
                    return Environment.DIRECTORY_PICTURES;
                case VIDEO:
                    return Environment.DIRECTORY_MOVIES;
            }

            return dirName;
        }

        public String getFileNamePrefix() {
            return fileNamePrefix;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public String getMimeTypePrefix() {
            return mimeTypePrefix;
        }

        public String getSampleMimeType() {
            return sampleMimeType;
        }

        public int getMismatchErrorMessageResId() {
            return mismatchErrorMessageResId;
        }
    }
}
