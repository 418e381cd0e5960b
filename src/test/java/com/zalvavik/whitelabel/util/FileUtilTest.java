/*
 * Robolectric tests of FileUtil: MultiMap JSON round trips through a File, a bare name and
 * streams; per-user files keyed by the signed-in user's id; naming and placing of new media files;
 * reading parts of a path; and visiting a directory. signIn opens an AppSession whose user map has
 * only an id, which is what getUserFile depends on in these tests.
 */
package com.zalvavik.whitelabel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private static void signIn(long id) {
        MultiMap user = new MultiMap();
        user.put("id", id);
        AppSession.open("key", user);
    }

    @Test
    public void aMultiMapWrittenAsJsonReadsBackEqual() throws Exception {
        MultiMap map = new MultiMap();
        map.putInt("id", 11);
        map.putBoolean("joined", true);
        map.put("data", new ArrayList<>(Collections.singletonList(new MultiMap())));
        File file = new File(App.getContext().getCacheDir(), "map.json");
        FileUtil.writeToJSONFile(map, file);
        // The map holds an int, a boolean and a list with an empty map inside, and each written
        // form must read back equal to it.
        assertEquals(map, FileUtil.readJSONFile(null, file));
        FileUtil.writeToJSONFile(map, "map.json");
        assertEquals(map, FileUtil.readJSONFile(null, "map.json"));
        // The stream form writes over the same file, so this read can pass only if the stream
        // round trip works.
        FileUtil.writeToJSONFile(map, new FileOutputStream(file));
        assertEquals(map, FileUtil.readJSONFile(null, new FileInputStream(file)));
    }

    @Test
    public void userFilesAreTheSignedInUsers() throws Exception {
        signIn(7);
        File file = FileUtil.getUserFile("notes.json");
        FileUtil.writeToJSONFile(new MultiMap(), file);
        // The one-argument form equals the two-argument form given the signed-in user's id as
        // text, here 7.
        assertEquals(FileUtil.getUserFile("7", "notes.json"), file);
        assertTrue(file.exists());
        signIn(9);
        // After signing in as 9 the same name points to a different file, which does not exist
        // yet.
        assertFalse(FileUtil.getUserFile("notes.json").exists());
    }

    @Test
    public void newMediaFilesAreNamedByTypeAndTime() {
        // The target SDK is set to N before the call; images then go to the app's private Pictures
        // directory.
        App.getContext().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        File image = FileUtil.makeOutputMediaFile(FileUtil.MediaType.IMAGE);
        assertEquals(App.getContext().getDir("Pictures", 0), image.getParentFile());
        // Names are IMG_ with an eight-digit date, an underscore, a six-digit time and .jpg.
        assertTrue(image.getName(), image.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // With external storage mounted, videos go to a WhiteLabel folder under the public Movies
        // directory, with a "Please wait" toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = FileUtil.makeOutputMediaFile(FileUtil.MediaType.VIDEO);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory("Movies"), "WhiteLabel"),
                video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait"));
    }

    @Test
    public void pathsGiveTheirTypeExtensionAndName() {
        // The type comes from the extension after the last dot of the name, and the dot in a
        // directory name is ignored; the two-argument form takes the extension separately.
        assertEquals("image/png", FileUtil.getMimeTypeFromFilePath("a/b.c/photo.png"));
        assertEquals("video/mp4", FileUtil.getMimeTypeFromFilePath("clip", "mp4"));
        // Only the last extension is given, and a name starting with a dot gives null.
        assertEquals("gz", FileUtil.getExtensionFromFilePath("x.tar.gz"));
        assertNull(FileUtil.getExtensionFromFilePath(".nomedia"));
        // Both backslash and slash count as separators, so only the last part is kept.
        assertEquals("c.jpg", FileUtil.getFileNameFromFilePath("a\\b/c.jpg"));
    }

    @Test
    public void aDirectorysFilesAndFoldersAreVisited() throws Exception {
        File dir = FileUtil.getUserDir("visit");
        new File(dir, "sub").mkdir();
        new File(dir, "a.json").createNewFile();
        new File(dir, "b.png").createNewFile();
        List<String> seen = new ArrayList<>();
        FileUtil.FileDirectoryAccessCallback visit = new FileUtil.FileDirectoryAccessCallback() {
            public void doWithFile(File f) {
                seen.add("file " + f.getName());
            }

            public void doWithDirectory(File f) {
                seen.add("dir " + f.getName());
            }
        };
        FileUtil.accessFileDirectory(visit, dir);
        // The order in which entries are visited isn't fixed, so the names are sorted before
        // comparing.
        Collections.sort(seen);
        assertEquals("[dir sub, file a.json, file b.png]", seen.toString());
        seen.clear();
        // The filter keeps only the png file, and giving a plain file in place of a directory
        // visits nothing.
        FileUtil.accessFileDirectory(visit, dir, (d, name) -> name.endsWith(".png"));
        FileUtil.accessFileDirectory(visit, new File(dir, "a.json"));
        assertEquals("[file b.png]", seen.toString());
    }
}
