package raft.jumpy;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import org.junit.Test;

public class LevelListTest {

    @Test
    public void levelListMapsEachNumberToItsTitle() throws IOException {
        PropertyMap map = new PropertyMap(ResourceLoader.openResource("/levels/levels.list"));

        assertEquals(12, map.size());
        assertEquals("First Steps", map.getProperty("1"));
        assertEquals("The Last Climb", map.getProperty("12"));
        for (Object key : map.keySet()) {
            Integer.parseInt(key.toString());
        }
    }
}
