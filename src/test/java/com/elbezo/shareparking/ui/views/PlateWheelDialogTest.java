package com.elbezo.shareparking.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.elbezo.shareparking.R;
import com.elbezo.shareparking.model.AbbreviateInfo;
import com.elbezo.shareparking.model.PlateCodeModel;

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlateWheelDialog dialog = new PlateWheelDialog(activity);
        final List<String> picked = new ArrayList<>();
        dialog.setOnDialogClickListener(new PlateWheelDialog.PlateDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(AbbreviateInfo info, AbbreviateInfo.City city) {
                picked.add(info.name + city.name);
            }
        });
        List<PlateCodeModel> codes = new ArrayList<>();
        codes.add(code(1, "京", 0));
        codes.add(code(2, "粤", 0));
        codes.add(code(3, "A", 1));
        codes.add(code(4, "B", 2));
        codes.add(code(5, "S", 2));
        dialog.setPlateCodes(codes);
        dialog.show();

        dialog.getDialog().findViewById(R.id.tv_sure).performClick();

        assertEquals("[粤B]", picked.toString());
    }

    private static PlateCodeModel code(int id, String name, int parentId) {
        PlateCodeModel model = new PlateCodeModel();
        model.id = id;
        model.name = name;
        model.parentId = parentId;
        return model;
    }
}
