/*
 * A form that creates a new recipe or edits an existing one, covering name, category, difficulty,
 * preparation and cooking times, ingredient rows and step rows, and sends the result through
 * UserFunction on a background task. onCreateView binds the views and, when the arguments carry
 * type 1, prefills everything from GlobalElements.recipe, turning stored minute counts into "Xh
 * YYm" text. Each time field opens a numeric keypad dialog where digits enter from the right, with
 * count or count_1 holding how many have been typed. Confirming a keypad turns its text into total
 * minutes, kept as strings for submit. A getCategory task fills the list that maps spinner
 * positions to cat_id, and submit joins the row texts with a separator, checks the form, then runs
 * add_recipe, which reports success to the host activity through Interfacecommunitator.
 */
package com.teltera.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.GlobalElements;
import com.teltera.R;
import com.teltera.adapter.CategoryAdapter;
import com.teltera.custom.CustomEditText;
import com.teltera.custom.DrawableClickListener;
import com.teltera.custom.RangeSeekBar;
import com.teltera.netUtils.MyPreferences;
import com.teltera.netUtils.UserFunction;
import com.teltera.object.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All form state lives in fields so the listeners created in onCreateView and the two AsyncTasks
 * can share it; both tasks read these fields when they run.
 */
public class AddRecipeFragment extends Fragment
{
	/**
	 * Joined ingredient and step texts, rebuilt on each submit and read by add_recipe on its
	 * background thread; each keeps its previous value, null at first, when its list has no rows.
	 */
	String add_ingradient, add_preparation;
	/**
	 * Keypad dialogs for preparation (dialog1) and cooking (dialog2); each is kept between
	 * openings so typed digits survive, and is replaced only when its field is empty.
	 */
	Dialog dialog1, dialog2;
	ArrayList<Category> arlst_category;
	EditText add_recipe_name, add_recipe_ingredients_edittext, add_recipe_preparation_edittext, time;
	CustomEditText preparation_time, preparation_cooking;
	ImageView add_recipe_ingredients_image, add_recipe_preparation_image, img_difficyulty, delete;
	/**
	 * title and the ten digit labels are looked up again on every keypad opening, so they point at
	 * the dialog opened last; the digit handlers read the digit from the label's text.
	 */
	TextView difficulty_txt, title, one, two, three, four, five, six, seven, eight, nine, zero;
	LinearLayout add_recipe_ingradients_linear, add_recipe_preparation_linear;
	Spinner add_recipe_spin_category;
	Button submit;
	/**
	 * cat_id stays empty until the spinner reports a selection; difficulty starts as Easy, which
	 * matches the slider's starting position at zero.
	 */
	String name, cat_id = "", difficulty = "Easy";
	/**
	 * Confirmed times as decimal minute counts, such as 332 for 5h 32m; an empty string means
	 * unset, and submit will not send until both are filled.
	 */
	String _preparation_time = "", _preparation_cooking = "";
	StringBuilder builder_ingredients = new StringBuilder();
	StringBuilder builder_steps = new StringBuilder();
	/*---------------------- Variable For Add recipe    ----------------------------*/
	MyPreferences myPreferences;
	/**
	 * Logged-in user id, read from preferences once in onCreateView and sent with both add and
	 * update.
	 */
	String uid;
	RangeSeekBar<Integer> slider;
	/**
	 * Display form "Xh YYm" of the confirmed times, also written back into the keypad text.
	 */
	String convertedtime, convertedtime_;// conferted time of both preparation and cooking
	/**
	 * Digits typed so far in the preparation (count) and cooking (count_1) keypads, from 0 to 3;
	 * the digit and delete handlers pick their text shift from it, and loading an existing recipe
	 * sets it to the number of digits in the stored minutes.
	 */
	int count = 0, count_1 = 0;
	/**
	 * Computed as hours times 60 plus minutes; the underscore strings above carry the same values
	 * to the request.
	 */
	int preparation_total_min = 0, cooking_total_min = 0;//total time for preparation and cooking
	/**
	 * 1 means edit the recipe held in GlobalElements.recipe; any other value, or missing
	 * arguments, leaves the form in add mode.
	 */
	int type;//for add recipe or update recipe

	/**
	 * The order of steps matters: the type 1 prefill needs the views bound first, and the category
	 * task started at the end needs type already set so it can preselect the edited recipe's
	 * category.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.add_recipe_fragment, container, false);
		myPreferences = new MyPreferences(getActivity());
		uid = myPreferences.GetPreferences("u_id");
		arlst_category = new ArrayList<Category>();
		/* Interract with xml layout of add recipe fragment in this file */
		add_recipe_name = (EditText) rootView.findViewById(R.id.add_recipe_name);
		add_recipe_ingredients_edittext = (EditText) rootView.findViewById(R.id.add_recipe_ingredients_edittext);
		add_recipe_preparation_edittext = (EditText) rootView.findViewById(R.id.add_recipe_preparation_edittext);
		add_recipe_ingredients_image = (ImageView) rootView.findViewById(R.id.add_recipe_ingredients_image);
		add_recipe_preparation_image = (ImageView) rootView.findViewById(R.id.add_recipe_preparation_image);
		add_recipe_ingradients_linear = (LinearLayout) rootView.findViewById(R.id.add_recipe_ingradients_linear);
		add_recipe_preparation_linear = (LinearLayout) rootView.findViewById(R.id.add_recipe_preparation_linear);
		submit = (Button) rootView.findViewById(R.id.add_recipe_submit);
		add_recipe_spin_category = (Spinner) rootView.findViewById(R.id.add_recipe_spin_category);
		img_difficyulty = (ImageView) rootView.findViewById(R.id.add_resipe_dificulty);
		slider = (RangeSeekBar<Integer>) rootView.findViewById(R.id.add_recipe_multislider_1);
		preparation_time = (CustomEditText) rootView.findViewById(R.id.add_recipe_preparation_time);
		preparation_cooking = (CustomEditText) rootView.findViewById(R.id.add_recipe_preparation_cooking);
		difficulty_txt = (TextView) rootView.findViewById(R.id.add_recipe_easy);
		// A range of 0 to 30 with both thumbs at 0 falls in the Easy band of the change listener
		// below, matching the default difficulty.
		slider.setRangeValues(0, 30);
		slider.setSelectedMinValue(0);
		slider.setSelectedMaxValue(0);
		// Any exception during the prefill is caught here so the form still opens. For example,
		// when getArguments returns null, type stays 0 and the form opens in add mode.
		try {
			final Bundle bundle = getArguments();
			type = bundle.getInt("type");
			if(type == 1) {
				submit.setText("Update recipe");
				// This id is the one an update request sends later.
				GlobalElements.rid = GlobalElements.recipe.getRid();
				add_recipe_name.setText(GlobalElements.recipe.getR_name() + "");
				// Each stored difficulty moves the slider's upper thumb to a value inside its
				// band: 0 for Easy, 15 for Medium, and 30 for anything else, which is treated as
				// Hard.
				if (GlobalElements.recipe.getDifficulty().equals("Easy")) {
					img_difficyulty.setImageResource(R.drawable.easy_active_1);
					difficulty = "Easy";
					difficulty_txt.setText("" + difficulty);
					slider.setSelectedMinValue(0);
					slider.setSelectedMaxValue(0);
				} else if (GlobalElements.recipe.getDifficulty().equals("Medium")) {
					img_difficyulty.setImageResource(R.drawable.mediam_acttive_1);
					difficulty = "Medium";
					difficulty_txt.setText("" + difficulty);
					slider.setSelectedMinValue(0);
					slider.setSelectedMaxValue(15);
				} else {
					img_difficyulty.setImageResource(R.drawable.difficulty_active_1);
					difficulty = "Hard";
					difficulty_txt.setText("" + difficulty);
					slider.setSelectedMinValue(0);
					slider.setSelectedMaxValue(30);
				}
				// Stored times are plain minute counts of one to three digits. Each length is
				// padded into the keypad's "Xh YYm" shape so it can be parsed the same way as a
				// confirmed keypad entry; longer values are left unshown.
				if (!GlobalElements.recipe.getPreparation_time().equals("")) {
					if (GlobalElements.recipe.getPreparation_time().length() == 1) {
						// One digit, for example 7: the text becomes 0h 07m, giving minutes 7,
						// hour 0 and total 7, shown as 0h 07m.
						String ti = "0h 0" + GlobalElements.recipe.getPreparation_time() + "m";
						String[] timing = ti.split(" ");
						int mincheck = 0, hour = 0;
						// The first two characters of a text such as 07m are the minutes, and the
						// first character of 0h is the hour.
						String min = timing[1].substring(0, 2);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						if (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						preparation_total_min = hour * 60 + mincheck;
						// Minutes under 10 get a leading zero so the text keeps the six-character
						// shape that the keypad handlers index into.
						if (mincheck < 10) {
							convertedtime = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime = hour + "h " + mincheck + "m";
						}
						_preparation_time = preparation_total_min + "";
						preparation_time.setText(convertedtime);
						preparation_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
						// count mirrors the stored digit count, so the keypad's digit and delete
						// handlers treat the prefilled value as that many typed digits.
						count = GlobalElements.recipe.getPreparation_time().length();
					} else if (GlobalElements.recipe.getPreparation_time().length() == 2) {
						// Two digits, for example 90: the text 0h 90m gives 90 minutes, and the
						// single carry turns it into 1h 30m with a total of 90.
						String ti = "0h " + GlobalElements.recipe.getPreparation_time() + "m";
						String[] timing = ti.split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 2);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						if (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						preparation_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime = hour + "h " + mincheck + "m";
						}
						_preparation_time = preparation_total_min + "";
						preparation_time.setText(convertedtime);
						preparation_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
						count = GlobalElements.recipe.getPreparation_time().length();
					} else if (GlobalElements.recipe.getPreparation_time().length() == 3) {
						// Three digits, for example 150: the first three characters of 150m give
						// 150, and the loop carries twice to reach 2h 30m with a total of 150.
						String ti = "0h " + GlobalElements.recipe.getPreparation_time() + "m";
						String[] timing = ti.split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 3);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						// Three digits can hold several hours, so the minutes are carried in a
						// loop while they stay above 60.
						while (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						preparation_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime = hour + "h " + mincheck + "m";
						}
						_preparation_time = preparation_total_min + "";
						preparation_time.setText(convertedtime);
						preparation_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
						count = GlobalElements.recipe.getPreparation_time().length();
					}
				}
				// Cooking time follows the same three cases, filling count_1, the cooking minute
				// string and the cooking field.
				if (!GlobalElements.recipe.getCooking_time().equals("")) {
					if (GlobalElements.recipe.getCooking_time().length() == 1) {
						String ti = "0h 0" + GlobalElements.recipe.getCooking_time() + "m";
						String[] timing = ti.split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 2);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						if (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						cooking_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime_ = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime_ = hour + "h " + mincheck + "m";
						}
						_preparation_cooking = cooking_total_min + "";
						preparation_cooking.setText(convertedtime_);
						preparation_cooking.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
						count_1 = GlobalElements.recipe.getCooking_time().length();
					} else if (GlobalElements.recipe.getCooking_time().length() == 2) {
						String ti = "0h " + GlobalElements.recipe.getCooking_time() + "m";
						String[] timing = ti.split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 2);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						if (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						cooking_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime_ = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime_ = hour + "h " + mincheck + "m";
						}
						_preparation_cooking = cooking_total_min + "";
						preparation_cooking.setText(convertedtime_);
						preparation_cooking.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
						count_1 = GlobalElements.recipe.getCooking_time().length();
					} else if (GlobalElements.recipe.getCooking_time().length() == 3) {
						String ti = "0h " + GlobalElements.recipe.getCooking_time() + "m";
						String[] timing = ti.split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 3);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						while (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						cooking_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime_ = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime_ = hour + "h " + mincheck + "m";
						}
						_preparation_cooking = cooking_total_min + "";
						preparation_cooking.setText(convertedtime_);
						preparation_cooking.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
						count_1 = GlobalElements.recipe.getCooking_time().length();
					}
				}
				// Each stored ingredient becomes a removable row in the ingredient list, built
				// from the same row layout as rows added by hand.
				String[] material_arr = GlobalElements.recipe.getMaterial();
				LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < material_arr.length; i++) {
					final LinearLayout newView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_ingredients, null);
					newView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView textOut = (TextView) newView.findViewById(R.id.add_ingredients_text);
					textOut.setText(add_recipe_ingredients_edittext.getText().toString());
					ImageView btnRemove = (ImageView) newView.findViewById(R.id.add_ingradient_remove);
					String[] part = null;
					try {
						// Each stored ingredient is split on the escaped separator, and only the
						// text before the first separator is shown. The whole entry, quantity included,
						// is kept as the row's tag and sent back on submit.
						textOut.setTag(material_arr[i]);
						part = material_arr[i].split("\\&5895");
						String part1 = part[0];
						textOut.setText("" + part1);
					} catch (Exception e) {
						e.printStackTrace();
						String part1 = part[0];
						textOut.setText("" + part1);
					}
					// The remove button drops only its own row; submit later rebuilds the text
					// from whatever rows remain.
					btnRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							add_recipe_ingradients_linear.removeView(newView);
						}
					});
					add_recipe_ingradients_linear.addView(newView);
				}
				// Steps are shown as stored and carry no tag, so submit sends their visible text.
				String[] step_arr = GlobalElements.recipe.getSteps();
				for (int i = 0; i < step_arr.length; i++) {
					final LinearLayout newView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_ingredients, null);
					newView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView textOut = (TextView) newView.findViewById(R.id.add_ingredients_text);
					textOut.setText(step_arr[i]);
					ImageView btnRemove = (ImageView) newView.findViewById(R.id.add_ingradient_remove);
					btnRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							add_recipe_preparation_linear.removeView(newView);
						}
					});
					add_recipe_preparation_linear.addView(newView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both keypad dialogs exist from the start, so the first opening of a prefilled field
		// reuses one; an empty field replaces its dialog when clicked.
		dialog1 = new Dialog(getActivity());
		dialog1.setContentView(R.layout.dialog_number);
		dialog2 = new Dialog(getActivity());
		dialog2.setContentView(R.layout.dialog_number);
		// Only a tap on the right-hand drawable clears the field; other drawable positions fall to
		// default and do nothing.
		preparation_time.setDrawableClickListener(new DrawableClickListener()
		{
			@Override
			public void onClick(DrawablePosition target)
			{
				switch (target) {
					case RIGHT:
						// Clearing the field with its right-hand icon also resets the digit count
						// so the keypad starts over, and the minutes to send. The icon is removed
						// until a time is confirmed again.
						count = 0;
						_preparation_time = "";
						preparation_time.setText("");
						preparation_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						break;
					default:
						break;
				}
			}
		});
		// Same clearing for the cooking field, resetting count_1 and the cooking minutes.
		preparation_cooking.setDrawableClickListener(new DrawableClickListener()
		{
			@Override
			public void onClick(DrawablePosition target)
			{
				switch (target) {
					case RIGHT:
						count_1 = 0;
						_preparation_cooking = "";
						preparation_cooking.setText("");
						preparation_cooking.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						break;
					default:
						break;
				}
			}
		});
		// Opens the cooking keypad. The handlers registered below replace those from any earlier
		// opening, since each setOnClickListener call keeps only the newest listener.
		preparation_cooking.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty field means nothing was confirmed or the value was cleared, so a fresh
				// dialog with count_1 at 0 starts the keypad over.
				if (preparation_cooking.getText().toString().equals("")) {
					dialog2 = new Dialog(getActivity());
					count_1 = 0;
					dialog2.setContentView(R.layout.dialog_number);
				}
				// The window starts from dialog1's attributes and is then widened to the full
				// width and centred.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog1.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.gravity = Gravity.CENTER;
				dialog2.getWindow().setAttributes(lp);
				dialog2.show();
				// delete, time and the digit fields are reassigned to this dialog's views on every
				// opening.
				delete = (ImageView) dialog2.findViewById(R.id.btn_delete);
				time = (EditText) dialog2.findViewById(R.id.edt_time);

				title = (TextView) dialog2.findViewById(R.id.dialog_number_title);
				one = (TextView) dialog2.findViewById(R.id.onebutton);// number 1
				two = (TextView) dialog2.findViewById(R.id.twobutton);// number 2
				three = (TextView) dialog2.findViewById(R.id.threebutton);// number 3
				four = (TextView) dialog2.findViewById(R.id.fourbutton);// number 4
				five = (TextView) dialog2.findViewById(R.id.fivebutton);// number 5
				six = (TextView) dialog2.findViewById(R.id.sixbutton); // number 6
				seven = (TextView) dialog2.findViewById(R.id.sevenbutton); // number 7
				eight = (TextView) dialog2.findViewById(R.id.eightbutton);// number 8
				nine = (TextView) dialog2.findViewById(R.id.ninebutton);// number 9
				zero = (TextView) dialog2.findViewById(R.id.zerobutton); // number 0
				final TextView cancel = (TextView) dialog2.findViewById(R.id.txt_cancel);
				final TextView conform = (TextView) dialog2.findViewById(R.id.txt_conform);
				// This final local shadows the time field, so every handler below keeps this
				// dialog's text box even after the other keypad is opened.
				final EditText time = (EditText) dialog2.findViewById(R.id.edt_time);
				// In update mode the cooking keypad starts from the shown value, if any, matching
				// count_1 from the load.
				if (type == 1 && !preparation_cooking.getText().toString().equals("")) {
					time.setText("" + preparation_cooking.getText().toString());
				}
				title.setText("Cooking Time");
				cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog2.dismiss();
					}
				});
				// Confirm reads the keypad text in its Xh YYm shape, carries minutes over 60 once
				// into the hour, and stores the total minutes. For example, 0h 95m gives 1h 35m
				// and a total of 95.
				conform.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String[] timing = time.getText().toString().split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 2);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						if (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						dialog2.dismiss();
						cooking_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime_ = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime_ = hour + "h " + mincheck + "m";
						}
						_preparation_cooking = cooking_total_min + "";
						// The normalized text is written back into the keypad so that reopening
						// the kept dialog shows the same value as the field.
						time.setText(convertedtime_);
						preparation_cooking.setText(convertedtime_);
						preparation_cooking.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
					}
				});
				// Delete button: removes the last entered digit
				delete.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						// Deleting at 0h 00m does nothing. Otherwise the last digit is dropped and
						// the rest shift right: 5h 32m at count 3 becomes 0h 53m, then 0h 05m,
						// then 0h 00m.
						if (!time.getText().toString().equals("0h 00m")) {
							if (count_1 == 1) {
								time.setText("0h 00m");
								count_1 = 0;
							} else if (count_1 == 2) {
								time.setText("0h 0" + time.getText().toString().charAt(3) + "m");
								count_1 = 1;
							} else if (count_1 == 3) {
								time.setText("0h " + time.getText().toString().charAt(0) + time.getText().toString().charAt(3) + "m");
								count_1 = 2;
							}
						}
					}

					;
				});
				// Digits enter from the right, like a calculator, up to three of them. From 0h
				// 00m, pressing 5 gives 0h 05m, then 3 gives 0h 53m, then 2 gives 5h 32m with the
				// first digit moved into the hour. At count 3 further digits are ignored.
				one.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + one.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 1) {
							// At count 1 the single digit at index 4 moves left to the tens place.
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + one.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 2) {
							// At count 2 the tens digit at index 3 becomes the hour, and the units
							// digit at index 4 becomes the tens.
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + one.getText().toString() + "m");
							count_1++;
						}
					}
				});
				// Digits two to nine repeat the same three shifts and differ only in the label
				// they read.
				two.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + two.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + two.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + two.getText().toString() + "m");
							count_1++;
						}
					}
				});
				three.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + three.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + three.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + three.getText().toString() + "m");
							count_1++;
						}
					}
				});
				four.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + four.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + four.getText().toString() + "m");
							count_1++;
						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + four.getText().toString() + "m");
							count_1++;
						}
					}
				});
				five.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + five.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + five.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + five.getText().toString() + "m");
							count_1++;

						}
					}
				});
				six.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + six.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + six.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 2) {

							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + six.getText().toString() + "m");
							count_1++;

						}
					}
				});
				seven.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + seven.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + seven.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + seven.getText().toString() + "m");
							count_1++;

						}
					}
				});
				eight.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + eight.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + eight.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + eight.getText().toString() + "m");
							count_1++;

						}

					}
				});
				nine.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count_1 == 0) {
							time.setText(time.getText().toString().substring(0, 4) + nine.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + nine.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + nine.getText().toString() + "m");
							count_1++;

						}
					}
				});
				zero.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Zero has no count 0 case, so it cannot be the first digit and the text
						// stays 0h 00m.
						if (count_1 == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + zero.getText().toString() + "m");
							count_1++;

						} else if (count_1 == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + zero.getText().toString() + "m");
							count_1++;

						}
					}

				});
			}
		});
		// Opens the preparation keypad with dialog1 and count, mirroring the cooking keypad above;
		// its listeners likewise replace those from earlier openings.
		preparation_time.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A field emptied through its right-hand icon gets a brand new dialog, so digits
				// left in the old one do not reappear. count starts over with it, as the field may
				// never have been confirmed.
				if (preparation_time.getText().toString().equals("")) {
					dialog1 = new Dialog(getActivity());
					count = 0;
					dialog1.setContentView(R.layout.dialog_number);
				}
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog1.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.gravity = Gravity.CENTER;
				dialog1.getWindow().setAttributes(lp);
				dialog1.show();
				delete = (ImageView) dialog1.findViewById(R.id.btn_delete);
				time = (EditText) dialog1.findViewById(R.id.edt_time);
				title = (TextView) dialog1.findViewById(R.id.dialog_number_title);
				one = (TextView) dialog1.findViewById(R.id.onebutton);// number 1
				two = (TextView) dialog1.findViewById(R.id.twobutton);// number 2
				three = (TextView) dialog1.findViewById(R.id.threebutton);// number 3
				four = (TextView) dialog1.findViewById(R.id.fourbutton);// number 4
				five = (TextView) dialog1.findViewById(R.id.fivebutton);// number 5
				six = (TextView) dialog1.findViewById(R.id.sixbutton);// number 6
				seven = (TextView) dialog1.findViewById(R.id.sevenbutton);// number 7
				eight = (TextView) dialog1.findViewById(R.id.eightbutton);// number 8
				nine = (TextView) dialog1.findViewById(R.id.ninebutton);// number 9
				zero = (TextView) dialog1.findViewById(R.id.zerobutton);// number 0
				final TextView cancel = (TextView) dialog1.findViewById(R.id.txt_cancel);
				final TextView conform = (TextView) dialog1.findViewById(R.id.txt_conform);
				final EditText time = (EditText) dialog1.findViewById(R.id.edt_time);
				// In update mode the keypad starts from the value already shown, if any, matching
				// the count restored when the recipe was loaded.
				if (type == 1 && !preparation_time.getText().toString().equals("")) {
					time.setText("" + preparation_time.getText().toString());
				}
				title.setText("Preparation Time");
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
					}
				});
				conform.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// For example, 5h 32m splits into 5h and 32m. The first character gives
						// hour 5 and the first two characters of 32m give 32, so the total is 332
						// and the text stays 5h 32m. Only one carry is made, so 0h 75m becomes 1h
						// 15m.
						String[] timing = time.getText().toString().split(" ");
						int mincheck = 0, hour = 0;
						String min = timing[1].substring(0, 2);
						mincheck = Integer.parseInt(min);
						hour = Integer.parseInt(timing[0].substring(0, 1));
						if (mincheck > 60) {
							hour++;
							mincheck = mincheck - 60;
						}
						dialog1.dismiss();
						preparation_total_min = hour * 60 + mincheck;
						if (mincheck < 10) {
							convertedtime = hour + "h " + "0" + mincheck + "m";
						} else {
							convertedtime = hour + "h " + mincheck + "m";
						}
						_preparation_time = preparation_total_min + "";
						time.setText(convertedtime);
						preparation_time.setText(convertedtime);
						// A confirmed value brings back the right-hand icon that the clear action
						// listens on.
						preparation_time.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add, 0);
					}
				});
				// Delete button
				delete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Same one-digit-back shift as the cooking keypad, driven by count.
						if (!time.getText().toString().equals("0h 00m")) {
							if (count == 1) {
								time.setText("0h 00m");
								count = 0;
							} else if (count == 2) {
								time.setText("0h 0" + time.getText().toString().charAt(3) + "m");
								count = 1;
							} else if (count == 3) {
								time.setText("0h " + time.getText().toString().charAt(0) + time.getText().toString().charAt(3) + "m");
								count = 2;
							}
						}
					}
				});
				// Same right-to-left digit entry as the cooking keypad, counted in count.
				one.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + one.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + one.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + one.getText().toString() + "m");
							count++;
						}
					}
				});
				two.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + two.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + two.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + two.getText().toString() + "m");
							count++;
						}
					}
				});
				three.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + three.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + three.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + three.getText().toString() + "m");
							count++;
						}
					}
				});
				four.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + four.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + four.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + four.getText().toString() + "m");
							count++;
						}
					}
				});
				five.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + five.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + five.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + five.getText().toString() + "m");
							count++;
						}
					}
				});
				six.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + six.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + six.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + six.getText().toString() + "m");
							count++;
						}
					}
				});
				seven.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + seven.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + seven.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + seven.getText().toString() + "m");
							count++;
						}
					}
				});
				eight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + eight.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + eight.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + eight.getText().toString() + "m");
							count++;
						}
					}
				});
				nine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (count == 0) {
							time.setText(time.getText().toString().substring(0, 4) + nine.getText().toString() + "m");
							count++;
						} else if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + nine.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + nine.getText().toString() + "m");
							count++;
						}
					}
				});
				// As in the cooking keypad, zero is ignored as a first digit.
				zero.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (count == 1) {
							time.setText(time.getText().toString().substring(0, 3) + time.getText().toString().charAt(4) + zero.getText().toString() + "m");
							count++;
						} else if (count == 2) {
							time.setText(time.getText().toString().charAt(3) + "h " + time.getText().toString().charAt(4) + zero.getText().toString() + "m");
							count++;
						}
					}
				});
			}
		});
		// Only the upper thumb sets difficulty: up to 10 is Easy, 11 to 20 is Medium and above 20
		// is Hard, so 15 gives Medium.
		slider.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(final RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				if (maxValue <= 10) {
					img_difficyulty.setImageResource(R.drawable.easy_active_1);
					difficulty = "Easy";
					difficulty_txt.setText("" + difficulty);
				} else if (maxValue <= 20) {
					img_difficyulty.setImageResource(R.drawable.mediam_acttive_1);
					difficulty = "Medium";
					difficulty_txt.setText("" + difficulty);
				} else {
					img_difficyulty.setImageResource(R.drawable.difficulty_active_1);
					difficulty = "Hard";
					difficulty_txt.setText("" + difficulty);
				}
			}
		});
		// Adds the typed ingredient as a new row and empties the input; blank input adds nothing.
		// Hand-added rows get no tag, so submit sends their visible text.
		add_recipe_ingredients_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!add_recipe_ingredients_edittext.getText().toString().equals(""))
				{
					final LinearLayout newView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_ingredients, null);
					newView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView textOut = (TextView) newView.findViewById(R.id.add_ingredients_text);
					textOut.setText(add_recipe_ingredients_edittext.getText().toString());
					ImageView btnRemove = (ImageView) newView.findViewById(R.id.add_ingradient_remove);

					btnRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							add_recipe_ingradients_linear.removeView(newView);
						}
					});
					add_recipe_ingradients_linear.addView(newView);
					add_recipe_ingredients_edittext.setText("");
				}
			}
		});
		// Same for preparation steps, which go into the step list.
		add_recipe_preparation_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!add_recipe_preparation_edittext.getText().toString().equals(""))
				{
					final LinearLayout newView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.add_ingredients, null);
					newView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					TextView textOut = (TextView) newView.findViewById(R.id.add_ingredients_text);
					textOut.setText(add_recipe_preparation_edittext.getText().toString());
					ImageView btnRemove = (ImageView) newView.findViewById(R.id.add_ingradient_remove);

					btnRemove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							add_recipe_preparation_linear.removeView(newView);
						}
					});
					add_recipe_preparation_linear.addView(newView);
					add_recipe_preparation_edittext.setText("");
				}
			}
		});
		// The position indexes arlst_category directly; this lines up because the adapter is built
		// from that same list in the same order.
		add_recipe_spin_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				cat_id = arlst_category.get(position).getCat_id() + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Rebuilds both joined strings from the rows on screen before checking anything, then runs
		// the checks in order and stops at the first that fails. Nothing is sent unless every
		// check passes and the device is online.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				String separator = "&xx5895";
				LinearLayout scrollViewlinerLayout = (LinearLayout) rootView.findViewById(R.id.add_recipe_ingradients_linear);
				ArrayList<String> msg = new ArrayList<String>();
				int i;
					builder_ingredients.setLength(0);
					for (i=0; i<scrollViewlinerLayout.getChildCount(); i++) {
						LinearLayout mLinearlayuout = (LinearLayout) scrollViewlinerLayout.getChildAt(i);
						TextView edit = (TextView) mLinearlayuout.findViewById(R.id.add_ingredients_text);
						msg.add(edit.getText().toString());
						// A row's tag, set only on ingredients loaded from an existing recipe,
						// takes priority over its text so the full stored entry is sent back. For
						// rows Salt and Egg, the builder ends up as Salt, separator, Egg,
						// separator.
						builder_ingredients.append(edit.getTag() != null ? edit.getTag() : edit.getText().toString()).append("&xx5895");
					}
					// Cutting at the last separator drops the trailing one. With no rows there is
					// no separator, so add_ingradient keeps its previous value while the empty
					// builder fails the ingredient check below.
					int position = builder_ingredients.lastIndexOf(separator);
					if (position != -1) {
						add_ingradient = builder_ingredients.substring(0, position);
					}

				LinearLayout scrollViewlinerLayout1 = (LinearLayout) rootView.findViewById(R.id.add_recipe_preparation_linear);
				builder_steps.setLength(0);
					for (i=0; i<scrollViewlinerLayout1.getChildCount(); i++) {
						LinearLayout mLinearlayuout1 = (LinearLayout) scrollViewlinerLayout1.getChildAt(i);
						TextView preparation = (TextView) mLinearlayuout1.findViewById(R.id.add_ingredients_text);
						// Steps always send their visible text.
						builder_steps.append( preparation.getText().toString()).append("&xx5895");
					}
					int position1 = builder_steps.lastIndexOf(separator);
					if (position1 != -1) {
						add_preparation = builder_steps.substring(0, position1);
					}
				// setError marks the name field itself; every other failed check shows a long
				// toast instead.
				if (add_recipe_name.getText().toString().equals("")){
					add_recipe_name.setError("Please Enter Recipe Name");
				} else if (difficulty.equals("")) {
					Toast.makeText(getActivity(), "Please Select Difficulty", Toast.LENGTH_LONG).show();
				} else if (_preparation_time.equals("")) {
					Toast.makeText(getActivity(), "Please Set Preparation Time", Toast.LENGTH_LONG).show();
				} else if (_preparation_cooking.equals("")) {
					Toast.makeText(getActivity(), "Please Set Cooking Time", Toast.LENGTH_LONG).show();
				} else if (builder_ingredients.toString().equals("")) {
					Toast.makeText(getActivity(), "Please Add Ingredients", Toast.LENGTH_LONG).show();
				} else if (builder_steps.toString().equals("")) {
					Toast.makeText(getActivity(), "Please Add Preparation steps", Toast.LENGTH_LONG).show();
				} else if (GlobalElements.isConnectingToInternet(getActivity())) {
					add_recipe_name.setError(null);
					name = add_recipe_name.getText().toString();
					// The task argument picks the request; update also sends GlobalElements.rid
					// from the loaded recipe.
					if (type == 1) {
						new add_recipe().execute("update");
					} else {
						new add_recipe().execute("add");
					}
				} else {
					GlobalElements.showDialog(getActivity());
				}
			} catch (Exception e) {
					// Any exception while collecting rows is only printed, and the click does
					// nothing more.
					e.printStackTrace();
				}
			}
		});
		// Started last, once type is known, so its completion can preselect the edited recipe's
		// category.
		new getCategory().execute();

		return rootView;
	}

	/**
	 * The host activity must implement this; add_recipe casts getActivity to it and calls
	 * AddRacipe(1) after a successful add or update.
	 */
	public interface Interfacecommunitator
	{
		public void AddRacipe(int i);
	}

	/**
	 * Sends the add or update request off the main thread. The argument must be "add" or "update"
	 * and is kept in action so onPostExecute knows which response it is handling. Any other value
	 * sends nothing.
	 */
	public class add_recipe extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog pd;
		/**
		 * Set in doInBackground from the argument and read in onPostExecute on the main thread.
		 */
		String action = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The non-cancelable progress dialog covers the form until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please Wait");
			pd.setMessage("Loading");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Stays null for an unknown action, and onPostExecute then matches neither branch and
			// shows nothing.
			JSONObject json = null;
			action = args[0];
			if (action.equals("add")){
				UserFunction uf = new UserFunction();
				// Every value here comes from fields filled on the main thread before execute and
				// is read on the background thread.
				json = uf.AddRecipe(uid,name,cat_id,difficulty,_preparation_time,_preparation_cooking,add_ingradient,add_preparation);
			} else if (action.equals("update")) {
				UserFunction uf = new UserFunction();
				json = uf.UpdateRecipe(GlobalElements.rid+"",uid,name,cat_id,difficulty,_preparation_time,_preparation_cooking,add_ingradient,add_preparation);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// The progress dialog is dismissed before parsing so it closes even when the response
			// is missing or malformed.
			pd.dismiss();
			try {
				if (action.equals("add")) {
					// ack 1 means success; ack_msg is shown as a toast in both outcomes.
					if (json.getInt("ack") == 1) {
						GlobalElements.recipe_add_update_flag = 1;
						// Only an add response carries the new recipe id, which is stored in
						// GlobalElements.rid next to the flag set to 1.
						GlobalElements.rid = json.getInt("rid");
						Toast.makeText(getActivity(), "" + json.getString("ack_msg"), Toast.LENGTH_LONG).show();
						((Interfacecommunitator) getActivity()).AddRacipe(1);

					} else {
						Toast.makeText(getActivity(), "" + json.getString("ack_msg"), Toast.LENGTH_LONG).show();
					}
				} else if (action.equals("update")) {
					if (json.getInt("ack") == 1) {
						GlobalElements.recipe_add_update_flag = 1;
						Toast.makeText(getActivity(), "" + json.getString("ack_msg"), Toast.LENGTH_LONG).show();
						((Interfacecommunitator) getActivity()).AddRacipe(1);
					} else {
						Toast.makeText(getActivity(), "" + json.getString("ack_msg"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				// Errors here, such as a null response or a host activity that does not implement
				// Interfacecommunitator, are only logged.
				Log.e("<-SubjectActException->", e.toString());
			}
		}
	}

	/**
	 * Loads the categories for the spinner; the response lists them under result as objects with
	 * id and name.
	 */
	public class getCategory extends AsyncTask<String, Void, JSONObject>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setTitle("Please Wait");
			pd.setMessage("Loading");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(String... strings)
		{
			UserFunction uf = new UserFunction();
			// Without a login, the request goes out with an empty uid.
			String uid = "";
			if (myPreferences.IsLogin()) {
				uid = myPreferences.GetPreferences("u_id");
				Log.i("==>UINFO<==", "" + uid);
			}
			return uf.getRecipeCategory(uid);
		}

		@Override
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);
			try {
				int success = json.getInt("ack");
				if (success == 1) {
					JSONArray category = json.getJSONArray("result");
					// Entries are appended to arlst_category, which onCreateView creates empty, so
					// list positions follow the response order.
					for (int i = 0; i < category.length(); i++) {
						Category c = new Category();
						c.setCat_id(category.getJSONObject(i).getInt("id"));
						c.setCat_name(category.getJSONObject(i).getString("name"));
						arlst_category.add(c);
					}
					CategoryAdapter adapter = new CategoryAdapter(getActivity(), arlst_category);
					add_recipe_spin_category.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// In edit mode the spinner moves to the first category whose name equals the
					// recipe's type, and the selection listener then fills cat_id from it.
					if (type == 1) {
						for (int i = 0; i < arlst_category.size(); i++) {
							if (arlst_category.get(i).getCat_name().equals("" + GlobalElements.recipe.getRecipe_type())) {
								add_recipe_spin_category.setSelection(i);
								break;
							}
						}
					}
				} else {
					// When ack is not 1 the spinner gets no adapter, so cat_id stays empty.
					Toast.makeText(getActivity(), "No Category Found!!", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("addrecipefragment->>", e.toString());
			}
			// Dismissed after the try so the dialog closes even when parsing fails.
			pd.dismiss();
		}
	}
}
