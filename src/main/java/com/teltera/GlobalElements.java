/*
 * Static fields that screens write and read to pass state to one another: the cart badge count,
 * search and sort settings, the product or recipe to return to, and the recipe being edited.
 * Alongside them sit stateless helpers: a connectivity check, a dismiss-only offline alert, and
 * typeface setters that walk a view tree. The fields have no synchronization. They start at Java
 * defaults (0, false, null) and keep their values only while the process lives.
 */
package com.teltera;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.object.Product;
import com.teltera.object.Recipe;

/**
 * App-wide state shared between screens, plus the connectivity check, the offline dialog and the
 * font helpers.
 */
public class GlobalElements {
    /**
     * Drawn as the cart badge by the MainActivity and RecipeActivity menus, and overwritten from
     * the cart_count field of their server replies.
     */
    public static int cart_item_count;

    public static boolean isSearchEnabled;
    public static int searchType;
    public static String searchString;
    public static int sortByName;
    public static boolean isSortEnabled;

    // Set when ProductDescriptionActivity closes, so the product page can show the changed product.
    public static int returnCategory;
    public static int returnProduct;
    public static Product p;

    // Set when RecipeDetailActivity closes, the recipe counterpart of the three above.
    public static int returnRecipeCategory;
    public static int returnRecipe;
    public static Recipe r;
    public static int isvalid;

    // The recipe being edited in AddRecipeFragment and its id; 1 in the flag makes MyRecipeActivity
    // reload.
    public static Recipe recipe;
    public static int rid;
    public static int recipe_add_update_flag;

    public static Toolbar toolbar;

    /**
     * Returns false when the service is missing or there is no active network; a network that
     * exists but is not yet connected also counts as offline.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only informs the user: OK dismisses, nothing is retried, so each caller leaves the user to
     * try the action again.
     */
    public static void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("You are offline. Please check your internet connection and try again.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void overrideFonts(Context context, View v) {
        setFont(v, Typeface.createFromAsset(context.getAssets(), "Roboto-Medium_1.ttf"));
    }

    public static void overrideFonts_Roboto_Light(Context context, View v) {
        setFont(v, Typeface.createFromAsset(context.getAssets(), "Roboto-Light_1.ttf"));
    }

    /**
     * Recurses depth-first through ViewGroups and changes only TextView leaves. Buttons and
     * EditTexts are TextView subclasses, so they get the font too, while other views and the
     * groups themselves are untouched.
     */
    private static void setFont(View v, Typeface face) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setFont(vg.getChildAt(i), face);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(face);
        }
    }
}
