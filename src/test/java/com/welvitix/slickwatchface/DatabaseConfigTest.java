/*
 * Runs the ORM config writer against the committed config file and then restores that file. It
 * compares both versions without the date line. Then it saves a theme and an image through
 * DatabaseHelper, closes it, clears the singletons and reads both back through new instances,
 * checking that the helper maps their fields.
 */
package com.welvitix.slickwatchface;

import static org.junit.Assert.*;

import com.welvitix.slickwatchface.database.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/** DatabaseConfigUtils.main writes the ORM config (R.raw.ormlite_config) that DatabaseHelper loads. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigTest {

    private static List<String> withoutDate(String config) {
        // Drops the date stamp, which changes with every run of the writer.
        return config.lines().filter(line -> !line.startsWith("# generated on")).collect(Collectors.toList());
    }

    @Test
    public void writerReproducesTheLoadedConfigAndHelperUsesIt() throws Exception {
        Path config = Paths.get("src/main/res/raw/ormlite_config.txt"); // Maven runs tests in the project root
        String committed = Files.readString(config);
        AppTestSupport.resetSingletons();
        String written;
        try {
            DatabaseConfigUtils.main(new String[0]);
            written = Files.readString(config);
        } finally {
            // Restores the committed file even if the writer throws, so the resource tree keeps
            // its original content.
            Files.writeString(config, committed);
        }
        assertNotEquals("main wrote no file there", committed, written); // its date line is new
        assertEquals(withoutDate(committed), withoutDate(written));

        StoredTheme theme = new StoredTheme();
        theme.id = 7;
        theme.files = new String[] {"http://host/bg.png"};
        theme.checksum = "abc";
        DatabaseHelper.sharedHelper().save(theme);
        QueryManager.sharedManager().saveImage(theme.files[0], 7);
        // Closing and clearing the singletons makes the queries below go through newly built
        // instances that read the database.
        DatabaseHelper.sharedHelper().close();
        AppTestSupport.resetSingletons();
        StoredTheme read = QueryManager.sharedManager().queryThemeWithId(7);
        assertArrayEquals(theme.files, read.files);
        assertEquals("abc", read.checksum);
        assertEquals(7, QueryManager.sharedManager().getImage(theme.files[0]).themeId);
    }
}
