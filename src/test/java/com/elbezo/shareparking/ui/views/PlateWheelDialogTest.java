/*
 * Drives PlateWheelDialog under Robolectric with a small code table in which rows with parentId 0
 * are provinces and every other row is a letter whose parentId is its province's id. The helper
 * shown builds and shows the dialog and records each confirm as province name plus letter name in
 * the caller's list. Each test then clicks the confirm view, after optionally turning the province
 * wheel wv0, and checks both the recorded pick and the letter wheel wv1.
 */
package com.elbezo.shareparking.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elbezo.shareparking.Backend;
import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.AbbreviateInfo;
import com.elbezo.shareparking.model.PlateCodeModel;
import com.elbezo.shareparking.views.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlateWheelDialogTest {

    @Test
    public void confirmGivesTheDefaultProvinceAndItsFirstCity() {
        // Filled by the confirm listener; its toString gives the bracketed form the assertion
        // compares, e.g. "[粤B]".
        final List<String> picked = new ArrayList<>();
        PlateWheelDialog dialog = shown(picked);

        // Nothing is turned, so the pick is whatever the dialog preselects.
        dialog.getDialog().findViewById(R.id.tv_sure).performClick();

        // The expected default is 粤, the second province row rather than the first, with B, the
        // first of its two letters B and S in list order.
        assertEquals("[粤B]", picked.toString());
    }

    /** Turned from 粤 to 鲁, the letter wheel holds 鲁's letters, and the pick is one of them. */
    @Test
    public void turningTheProvinceWheelShowsThatProvincesLetters() {
        final List<String> picked = new ArrayList<>();
        PlateWheelDialog dialog = shown(picked);

        Backend.turn(dialog.getDialog().findViewById(R.id.wv0), 2);
        // Runs the tasks queued on the main looper so any work the turn posted has finished before
        // the confirm is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.tv_sure).performClick();

        // 鲁 has only C (id 7, parentId 6) under it, so the refilled letter wheel holds exactly one
        // item.
        assertEquals(1, ((WheelView) dialog.getDialog().findViewById(R.id.wv1)).getAdapter().getItemsCount());
        assertEquals("[鲁C]", picked.toString());
    }

    private static PlateWheelDialog shown(final List<String> picked) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlateWheelDialog dialog = new PlateWheelDialog(activity);
        dialog.setOnDialogClickListener(new PlateWheelDialog.PlateDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(AbbreviateInfo info, AbbreviateInfo.City city) {
                // Province name first, then letter, e.g. "鲁" + "C" gives "鲁C".
                picked.add(info.name + city.name);
            }
        });
        // Letters link to provinces by id, not by position: A under 京 (1), B and S under 粤 (2), C
        // under 鲁 (6).
        List<PlateCodeModel> codes = new ArrayList<>();
        codes.add(code(1, "京", 0));
        codes.add(code(2, "粤", 0));
        codes.add(code(6, "鲁", 0));
        codes.add(code(3, "A", 1));
        codes.add(code(4, "B", 2));
        codes.add(code(5, "S", 2));
        codes.add(code(7, "C", 6));
        // The table is handed over before show, so the wheels are built from it.
        dialog.setPlateCodes(codes);
        dialog.show();
        return dialog;
    }

    private static PlateCodeModel code(int id, String name, int parentId) {
        PlateCodeModel model = new PlateCodeModel();
        model.id = id;
        model.name = name;
        model.parentId = parentId;
        return model;
    }
}
