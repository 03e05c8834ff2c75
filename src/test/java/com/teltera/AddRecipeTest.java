/*
 * Drives the recipe form against the test shop server. A recipe is opened from My Recipes, either
 * new through the floating button or for editing through a row's update button. The form is then
 * filled: name, category spinner, difficulty slider, and a digit keypad for each time. The recipe
 * is saved, images are added on the pager's second page, and the result is checked on My Recipes
 * and the detail screen. Each click that starts background work is followed by settle(). A screen
 * opened by another is built by start() from the intent the first one fired. The keypad helper
 * returns what the pad showed, which can differ from what the field receives.
 */
package com.teltera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddRecipeTest extends AppTest {

    /**
     * The array index is the digit: KEYS[d] is the button for digit d, so keypad() turns the
     * character '7' into KEYS['7' - '0'], which is KEYS[7], the sevenbutton.
     */
    private static final int[] KEYS = {R.id.zerobutton, R.id.onebutton, R.id.twobutton, R.id.threebutton,
            R.id.fourbutton, R.id.fivebutton, R.id.sixbutton, R.id.sevenbutton, R.id.eightbutton, R.id.ninebutton};

    /**
     * Runs My Recipes through its full setup, then settles so its pages have finished loading
     * before a test reads rows from them.
     */
    private ActivityController<MyRecipeActivity> myRecipes() {
        ActivityController<MyRecipeActivity> mine = Robolectric.buildActivity(MyRecipeActivity.class).setup();
        settle();
        return mine;
    }

    /** Starts the AddRecipeActivity that the view's click asks for, with My Recipes moved to the back. */
    private AddRecipeActivity openFrom(ActivityController<MyRecipeActivity> mine, View button) {
        // The click only records the intent on the shadow; nothing runs until start() builds the
        // form from that intent.
        button.performClick();
        Intent intent = nextStarted(mine.get());
        // Pausing and stopping My Recipes puts it behind the form, so backTo() can later restart
        // and resume it, which is when the saved recipe is expected in its lists.
        mine.pause().stop();
        return start(AddRecipeActivity.class, intent);
    }

    /**
     * Finishes the top screen, brings My Recipes back through restart and resume, and settles so
     * any reload it starts is done before the assertions.
     */
    private void backTo(ActivityController<MyRecipeActivity> mine, Activity top) {
        top.finish();
        mine.restart().resume();
        settle();
    }

    /** Opens a time field's keypad, presses the keys ('x' is delete) and confirms; returns the keypad's text. */
    private static String keypad(Activity activity, int field, String keys, boolean confirm) {
        // The latest dialog is taken as the keypad, so no other dialog may open between this click
        // and the key presses.
        activity.findViewById(field).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        // 'x' presses delete; any other character must be a digit 0-9, or KEYS is indexed out of
        // range. For example, "xx140" deletes twice, then types 1, 4 and 0.
        for (char key : keys.toCharArray()) pad.findViewById(key == 'x' ? R.id.btn_delete : KEYS[key - '0']).performClick();
        // The pad's text is read before confirm or cancel, because either button closes the
        // dialog. The field can end up showing something else: a pad showing 1h 75m gives the
        // field 2h 15m.
        String shown = text(pad.getWindow().getDecorView(), R.id.edt_time);
        pad.findViewById(confirm ? R.id.txt_conform : R.id.txt_cancel).performClick();
        return shown;
    }

    /**
     * Types into the entry field and presses its add button, which appends one row to the
     * ingredient or step list.
     */
    private static void addRow(Activity activity, int edit, int button, String text) {
        type(activity, edit, text);
        activity.findViewById(button).performClick();
    }

    /**
     * Sends each action in order at horizontal position x and half the view's height. The slider
     * drags use it, and so do taps near a time field's right edge, which empty that field.
     */
    private static void touch(View view, float x, int... actions) {
        for (int action : actions) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    /** Picks an image through the chooser; a null image is one its provider cannot serve. */
    private void pick(Activity activity, byte[] image) {
        // The pick button starts an activity for a result; the test answers that request itself.
        activity.findViewById(R.id.upload_recipe_pick).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The URI's last segment is the image's byte length, or 0 when the image is null.
        Uri uri = Uri.parse("content://media/external/images/media/" + (image == null ? 0 : image.length));
        // For a null image no stream is registered, so the content resolver cannot open the URI
        // and the form shows "Unable to read the image".
        if (image != null) shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        // Returns RESULT_OK with the URI as the chosen image; settle() then lets any work it
        // starts finish.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    /**
     * Encodes a side-by-side bitmap filled with one colour as PNG bytes, giving pick() an image
     * that can be decoded.
     */
    private static byte[] png(int side) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The upload list on the image page; its adapter count is the number of images that have been
     * picked or loaded and not deleted.
     */
    private static RecyclerView images(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.upload_recipe_list);
    }

    /**
     * Clicks the recipe at the given position on the given My Recipes page, then starts the detail
     * screen from the intent that click fired.
     */
    private RecipeDetailActivity detail(MyRecipeActivity mine, int page, int position) {
        MyRecipeTest.page(mine, page).performItemClick(null, position, position);
        return start(RecipeDetailActivity.class, nextStarted(mine));
    }

    @Test
    public void aNewRecipeWithItsImageIsSavedAndShownInMyRecipesAndItsDetail() {
        logIn("asha@example.com", "asha1234");
        ActivityController<MyRecipeActivity> mine = myRecipes();
        AddRecipeActivity add = openFrom(mine, mine.get().findViewById(R.id.f_btn));
        type(add, R.id.add_recipe_name, "Veg Biryani");
        ((Spinner) add.findViewById(R.id.add_recipe_spin_category)).setSelection(1);
        settle();
        View slider = add.findViewById(R.id.add_recipe_multislider_1);
        // Pressing near the left end and dragging to the middle moves the thumb to the middle,
        // which the form reads back as Medium.
        touch(slider, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        touch(slider, slider.getWidth() / 2f, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        // Digits enter from the right: 2, 0, 5 gives 2h 05m, which is 125 minutes. My Recipes
        // later shows the row as 125min.
        keypad(add, R.id.add_recipe_preparation_time, "205", true);
        keypad(add, R.id.add_recipe_preparation_cooking, "45", true);
        String form = screenText(add.findViewById(R.id.pager_add_recipe));
        // The assertion's message is the whole form text, so a failure prints what was actually
        // shown.
        assertTrue(form, form.contains("Main Course\nDifficulty\nMedium\nPreparation time\n2h 05m\nCooking time\n0h 45m\n"));
        addRow(add, R.id.add_recipe_ingredients_edittext, R.id.add_recipe_ingredients_image, "Rice");
        addRow(add, R.id.add_recipe_ingredients_edittext, R.id.add_recipe_ingredients_image, "Peas");
        addRow(add, R.id.add_recipe_preparation_edittext, R.id.add_recipe_preparation_image, "Soak the rice.");
        addRow(add, R.id.add_recipe_preparation_edittext, R.id.add_recipe_preparation_image, "Cook on dum.");
        // Each row added above becomes one ingredient or one step, kept in the order it was added.
        add.findViewById(R.id.add_recipe_submit).performClick();
        settle();
        assertEquals("Recipe added, it will be shown after approval", lastToast());
        // A successful save moves the pager to page 1, the image page. Uploading there needs a
        // saved recipe, as the last test shows.
        assertEquals(1, ((ViewPager) add.findViewById(R.id.pager_add_recipe)).getCurrentItem());

        pick(add, png(8));
        pick(add, png(16));
        assertEquals(2, images(add).getAdapter().getItemCount());
        // Deleting the first row removes the 8-pixel image, so the one uploaded is the 16-pixel
        // image.
        images(add).getChildAt(0).findViewById(R.id.list_upload_image_delete).performClick();
        assertEquals(1, images(add).getAdapter().getItemCount());
        add.findViewById(R.id.upload_recipe_upload).performClick();
        settle();
        assertEquals("Image uploaded", lastToast());

        backTo(mine, add);
        // The new recipe is row 1 on page 1 and is not yet approved. Its minutes figure is the
        // preparation time: 2h 05m becomes 125min.
        assertEquals("Waiting for approval\nVeg Biryani\n125min\n", screenText(MyRecipeTest.row(MyRecipeTest.page(mine.get(), 1), 1)));
        RecipeDetailActivity shown = detail(mine.get(), 1, 1);
        // Steps show numbered from 1 in the order they were added.
        assertTrue(screenText(shown.findViewById(R.id.product_detail_nested)).startsWith(
                "Veg Biryani\nMain Course\n(0)\nMedium\nPreparation\n125 min\nCooking\n45 min\nIngredients\nRice\nPeas\n"
                        + "Preparation steps\n1. Soak the rice.\n2. Cook on dum.\n"));
        // Only one image was uploaded, so the detail pager has one page, and the first alt_img
        // path ends with the server's upload_1.jpg name.
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.product_detail_view_pager)).getAdapter().getCount());
        assertTrue(shown.getIntent().getStringArrayExtra("alt_img")[0].endsWith("/images/upload_1.jpg"));
    }

    @Test
    public void editingUpdatesTheRecipeKeepsQuantitiesAndLongTimesAndAddsImages() {
        logIn("asha@example.com", "asha1234");
        ActivityController<MyRecipeActivity> mine = myRecipes();
        // Row 0 on page 0 is the approved Paneer Tikka. Its update button opens the same form,
        // filled from the server.
        AddRecipeActivity edit = openFrom(mine, MyRecipeTest.row(MyRecipeTest.page(mine.get(), 0), 0).findViewById(R.id.single_recip_update));
        assertEquals("Paneer Tikka", text(edit.getWindow().getDecorView(), R.id.add_recipe_name));
        String form = screenText(edit.findViewById(R.id.pager_add_recipe));
        assertTrue(form, form.contains("Starters\nDifficulty\nEasy\nPreparation time\n0h 20m\nCooking time\n0h 15m\n"));
        assertEquals("Paneer\nCurd\nRed Chilli Powder\n", screenText(edit.findViewById(R.id.add_recipe_ingradients_linear)));
        // Both of the recipe's stored images load into the upload list.
        assertEquals(2, images(edit).getAdapter().getItemCount());

        type(edit, R.id.add_recipe_name, "Paneer Tikka Masala");
        // The two deletes come before 1, 4 and 0, so the pad reads 1h 40m, which is 100 minutes;
        // My Recipes later shows 100min.
        assertEquals("1h 40m", keypad(edit, R.id.add_recipe_preparation_time, "xx140", true));
        View cooking = edit.findViewById(R.id.add_recipe_preparation_cooking);
        // A tap near the right edge empties the cooking field, so the keypad starts from nothing
        // and 2, 5 give 0h 25m.
        touch(cooking, cooking.getWidth() - 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("0h 25m", keypad(edit, R.id.add_recipe_preparation_cooking, "25", true));
        edit.findViewById(R.id.add_recipe_submit).performClick();
        settle();
        assertEquals("Recipe updated", lastToast());
        // One more image joins the two loaded ones, so the detail pager later has 3 pages.
        pick(edit, png(8));
        edit.findViewById(R.id.upload_recipe_upload).performClick();
        settle();
        assertEquals("Image uploaded", lastToast());

        backTo(mine, edit);
        // The edit keeps the Approved status and shows the new name with 100min.
        assertEquals("Approved\nPaneer Tikka Masala\n100min\n", screenText(MyRecipeTest.row(MyRecipeTest.page(mine.get(), 0), 0)));
        AddRecipeActivity again = openFrom(mine, MyRecipeTest.row(MyRecipeTest.page(mine.get(), 0), 0).findViewById(R.id.single_recip_update));
        // Reopening shows the stored 100 minutes as 1h 40m in the field.
        assertEquals("1h 40m", text(again.getWindow().getDecorView(), R.id.add_recipe_preparation_time));
        backTo(mine, again);
        RecipeDetailActivity shown = detail(mine.get(), 0, 0);
        String screen = screenText(shown.findViewById(R.id.product_detail_nested));
        // The form never showed the quantities, yet each ingredient still has its amount, so
        // saving the edit must keep them.
        assertTrue(screen, screen.contains("100 min\nCooking\n25 min\n") && screen.contains("Paneer\n200 g\nCurd\n2 tbsp\n"));
        assertEquals(3, ((ViewPager) shown.findViewById(R.id.product_detail_view_pager)).getAdapter().getCount());
    }

    @Test
    public void aClearedPreparationTimeTakesNewDigitsAndALongCookingTimeComesBackWhole() {
        logIn("asha@example.com", "asha1234");
        ActivityController<MyRecipeActivity> mine = myRecipes();
        AddRecipeActivity edit = openFrom(mine, MyRecipeTest.row(MyRecipeTest.page(mine.get(), 0), 0).findViewById(R.id.single_recip_update));
        View preparation = edit.findViewById(R.id.add_recipe_preparation_time);
        // Emptying the preparation field first makes the keypad start empty, so 4, 5 give 0h 45m.
        touch(preparation, preparation.getWidth() - 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("0h 45m", keypad(edit, R.id.add_recipe_preparation_time, "45", true));
        // Two deletes and then 1, 5, 0 give 1h 50m; reopening the form must show 1h 50m again.
        assertEquals("1h 50m", keypad(edit, R.id.add_recipe_preparation_cooking, "xx150", true));
        edit.findViewById(R.id.add_recipe_submit).performClick();
        settle();
        assertEquals("Recipe updated", lastToast());
        backTo(mine, edit);
        AddRecipeActivity again = openFrom(mine, MyRecipeTest.row(MyRecipeTest.page(mine.get(), 0), 0).findViewById(R.id.single_recip_update));
        String form = screenText(again.findViewById(R.id.pager_add_recipe));
        assertTrue(form, form.contains("Preparation time\n0h 45m\nCooking time\n1h 50m\n"));
    }

    @Test
    public void theFormsChecksStopASaveInOrderAndTheServersRefusalIsShown() {
        logIn("asha@example.com", "asha1234");
        // Started directly with the type extra set to 0, with no My Recipes screen behind it.
        AddRecipeActivity add = start(AddRecipeActivity.class, new Intent().putExtra("type", 0));
        View submit = add.findViewById(R.id.add_recipe_submit);
        // Each click stops at the first failing check, in this order: the name error, preparation
        // time, cooking time, ingredients, steps.
        submit.performClick();
        assertEquals("Please Enter Recipe Name", ((EditText) add.findViewById(R.id.add_recipe_name)).getError());
        // A name made only of spaces gets past the form's own check, since the next message is
        // about preparation time. After the last click it is the server that refuses it.
        type(add, R.id.add_recipe_name, "   ");
        submit.performClick();
        assertEquals("Please Set Preparation Time", lastToast());
        keypad(add, R.id.add_recipe_preparation_time, "30", true);
        submit.performClick();
        assertEquals("Please Set Cooking Time", lastToast());
        keypad(add, R.id.add_recipe_preparation_cooking, "40", true);
        submit.performClick();
        assertEquals("Please Add Ingredients", lastToast());
        addRow(add, R.id.add_recipe_ingredients_edittext, R.id.add_recipe_ingredients_image, "Rice");
        submit.performClick();
        assertEquals("Please Add Preparation steps", lastToast());
        addRow(add, R.id.add_recipe_preparation_edittext, R.id.add_recipe_preparation_image, "Boil.");
        submit.performClick();
        settle();
        assertEquals("Please enter the recipe name", lastToast());
        // The server's refusal shows as a toast, and the pager stays on page 0.
        assertEquals(0, ((ViewPager) add.findViewById(R.id.pager_add_recipe)).getCurrentItem());
    }

    @Test
    public void theKeypadShiftsDigitsInUndoesThemCarriesMinutesAndClears() {
        AddRecipeActivity add = start(AddRecipeActivity.class, new Intent().putExtra("type", 0));
        // 0, 1, 7, 5 show as 1h 75m and the trailing 9 is not taken in; minutes above 59 stay as
        // typed on the pad. The cancel leaves the field empty.
        assertEquals("1h 75m", keypad(add, R.id.add_recipe_preparation_time, "01759", false));
        // The cancelled field is still empty, so the pad starts fresh and 4 shows 0h 04m.
        assertEquals("0h 04m", keypad(add, R.id.add_recipe_preparation_time, "4", false));
        // Delete removes the last digit: 1, 7, 5 and then x leave 1, 7, which is 0h 17m.
        assertEquals("0h 17m", keypad(add, R.id.add_recipe_preparation_cooking, "175x", false));
        // With 5 typed again the pad shows 1h 75m. Confirming carries 60 of the 75 minutes into
        // the hours, so the field gets 2h 15m.
        assertEquals("1h 75m", keypad(add, R.id.add_recipe_preparation_cooking, "175x5", true));
        View field = add.findViewById(R.id.add_recipe_preparation_cooking);
        assertEquals("2h 15m", ((TextView) field).getText().toString());
        // A tap near the right edge empties the field's text.
        touch(field, field.getWidth() - 2, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("", ((TextView) field).getText().toString());
        // After the field is emptied, the pad starts from nothing again.
        assertEquals("0h 03m", keypad(add, R.id.add_recipe_preparation_cooking, "3", true));
    }

    @Test
    public void theImagePageNeedsAReadableImageAndASavedRecipe() {
        logIn("asha@example.com", "asha1234");
        AddRecipeActivity add = start(AddRecipeActivity.class, new Intent().putExtra("type", 0));
        // Uploading with nothing picked is refused with a toast.
        add.findViewById(R.id.upload_recipe_upload).performClick();
        assertEquals("Please pick an image to upload", lastToast());
        pick(add, null);
        // The unreadable pick adds no row, since one good pick afterwards gives exactly 1 item.
        assertEquals("Unable to read the image", lastToast());
        pick(add, png(8));
        assertEquals(1, images(add).getAdapter().getItemCount());
        add.findViewById(R.id.upload_recipe_upload).performClick();
        settle();
        // This form was never saved, so the upload is refused.
        assertEquals("Please add the recipe first", lastToast());
    }
}
