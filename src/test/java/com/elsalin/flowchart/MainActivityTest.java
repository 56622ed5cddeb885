package com.elsalin.flowchart;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainActivityTest {
    @Test
    public void startShowsExampleChart() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Maze maze = a.mazeview;
        Bitmap bmp = Bitmap.createBitmap(maze.getWidth(), maze.getHeight(), Bitmap.Config.ARGB_8888);
        maze.draw(new Canvas(bmp));
        System.out.println(maze.getWidth() + "x" + maze.getHeight() + " " + maze.best.keySet());
        assertEquals(5, maze.best.size());
    }
}
