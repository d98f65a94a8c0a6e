/*
 * Tests the multi-image picker with ten device images in one folder. The test opens the folder and
 * taps every image, but the picker refuses the tenth, shows a limit toast and holds the counter at
 * 9/9. A second tap on a picked image removes it again. Done copies the chosen paths into Bimp.drr
 * and finishes the screen.
 */
package com.vellavo.tw.comment;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavo.tw.R;
import com.vellavo.tw.ui.multiimgpicker.Bimp;
import com.vellavo.tw.ui.multiimgpicker.ImageBucketActivity;
import com.vellavo.tw.ui.multiimgpicker.ImageBucketFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class PickerTest extends MediaTestCase {

  @Test
  public void picksUpToNineDeviceImagesOfAFolder() throws Exception {
    List<String> paths = new ArrayList<>();
    // All ten images go into DCIM/Camera, so the picker lists a single folder of ten.
    for (int i = 0; i < 10; i++) {
      paths.add(addImage("p" + i, Color.rgb(20 * i, 0, 0)));
    }
    ImageBucketActivity a = start(ImageBucketActivity.class);
    settle();
    ImageBucketFragment picker = find(a, ImageBucketFragment.class);
    ListView folders = (ListView) picker.getView().findViewById(R.id.listView);
    assertEquals(1, folders.getAdapter().getCount());
    settle();
    assertTrue(texts(folders).contains("(10)"));

    tapItem(folders, 0);
    android.view.View page = picker.getChildFragmentManager().getFragments().get(0).getView();
    GridView grid = (GridView) page.findViewById(R.id.gridView);
    assertEquals(10, grid.getAdapter().getCount());
    for (int i = 0; i < 10; i++) {
      // The tenth tap goes over the limit of nine.
      tapItem(grid, i);
    }
    assertEquals("最多选择9张图片", toast());
    TextView done = (TextView) page.findViewById(R.id.tv_done);
    assertEquals("完成(9/9)", done.getText().toString());
    // a second tap unpicks
    tapItem(grid, 0);
    assertEquals("完成(8/9)", done.getText().toString());

    done.performClick();
    assertEquals(8, Bimp.drr.size());
    assertTrue(paths.containsAll(Bimp.drr));
    // The tenth image was refused, so its path never reaches Bimp.drr.
    assertFalse(Bimp.drr.contains(paths.get(9)));
    assertTrue(a.isFinishing());
  }
}
