/*
 * Shows and edits 89 float parameters, grouped as area, pitch, roll and xShift thresholds plus a
 * single psr value, and keeps them in a FloatPrefs store under string keys. onCreate wires the tab
 * buttons, creates the store and binds the fields. It then calls loadSettings, which copies stored
 * values into the fields and seeds a default set when the areaThreshold0 read yields NaN. Five tab
 * buttons each reveal one of five containers. The save button writes every field back through
 * saveSettings, but only after allNumbers finds that each EditText in the content view parses as a
 * float. showSettings, saveSettings and restoreDefaults must use the same key strings.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rentavo.moment.R;

/**
 * One instance is the click listener for the seven views registered in bindListeners, so onClick
 * tells them apart by view ID. The view fields stay null until onCreate runs initTabs and
 * bindViews, and every other method assumes those lookups have already happened.
 */
public class ParameterActivity extends Activity implements View.OnClickListener {

  /**
   * Key-value store for every parameter on this screen, read with getFloat(key, fallback) and
   * written with saveFloat(key, value). It is created in onCreate before loadSettings, the first
   * method to use it; showSettings, saveSettings or restoreDefaults called before that point would
   * hit a null field.
   */
  private FloatPrefs settings;

  /**
   * Thirty-one area inputs, indexes 0 to 30, each paired with the areaThresholdN key of the same
   * index in the three key-based methods.
   */
  private EditText areaThreshold0Input;
  private EditText areaThreshold1Input;
  private EditText areaThreshold2Input;
  private EditText areaThreshold3Input;
  private EditText areaThreshold4Input;
  private EditText areaThreshold5Input;
  private EditText areaThreshold6Input;
  private EditText areaThreshold7Input;
  private EditText areaThreshold8Input;
  private EditText areaThreshold9Input;
  private EditText areaThreshold10Input;
  private EditText areaThreshold11Input;
  private EditText areaThreshold12Input;
  private EditText areaThreshold13Input;
  private EditText areaThreshold14Input;
  private EditText areaThreshold15Input;
  private EditText areaThreshold16Input;
  private EditText areaThreshold17Input;
  private EditText areaThreshold18Input;
  private EditText areaThreshold19Input;
  private EditText areaThreshold20Input;
  private EditText areaThreshold21Input;
  private EditText areaThreshold22Input;
  private EditText areaThreshold23Input;
  private EditText areaThreshold24Input;
  private EditText areaThreshold25Input;
  private EditText areaThreshold26Input;
  private EditText areaThreshold27Input;
  private EditText areaThreshold28Input;
  private EditText areaThreshold29Input;
  private EditText areaThreshold30Input;
  /**
   * Thirty-one pitch inputs, indexes 0 to 30, paired by index with the pitchThresholdN keys.
   */
  private EditText pitchThreshold0Input;
  private EditText pitchThreshold1Input;
  private EditText pitchThreshold2Input;
  private EditText pitchThreshold3Input;
  private EditText pitchThreshold4Input;
  private EditText pitchThreshold5Input;
  private EditText pitchThreshold6Input;
  private EditText pitchThreshold7Input;
  private EditText pitchThreshold8Input;
  private EditText pitchThreshold9Input;
  private EditText pitchThreshold10Input;
  private EditText pitchThreshold11Input;
  private EditText pitchThreshold12Input;
  private EditText pitchThreshold13Input;
  private EditText pitchThreshold14Input;
  private EditText pitchThreshold15Input;
  private EditText pitchThreshold16Input;
  private EditText pitchThreshold17Input;
  private EditText pitchThreshold18Input;
  private EditText pitchThreshold19Input;
  private EditText pitchThreshold20Input;
  private EditText pitchThreshold21Input;
  private EditText pitchThreshold22Input;
  private EditText pitchThreshold23Input;
  private EditText pitchThreshold24Input;
  private EditText pitchThreshold25Input;
  private EditText pitchThreshold26Input;
  private EditText pitchThreshold27Input;
  private EditText pitchThreshold28Input;
  private EditText pitchThreshold29Input;
  private EditText pitchThreshold30Input;
  /**
   * Thirteen roll inputs, indexes 0 to 12. restoreDefaults gives each of them a value, so none of
   * them is left at the 0.0 fallback once defaults are written.
   */
  private EditText rollThreshold0Input;
  private EditText rollThreshold1Input;
  private EditText rollThreshold2Input;
  private EditText rollThreshold3Input;
  private EditText rollThreshold4Input;
  private EditText rollThreshold5Input;
  private EditText rollThreshold6Input;
  private EditText rollThreshold7Input;
  private EditText rollThreshold8Input;
  private EditText rollThreshold9Input;
  private EditText rollThreshold10Input;
  private EditText rollThreshold11Input;
  private EditText rollThreshold12Input;
  /**
   * Thirteen xShift inputs, indexes 0 to 12. These are the only defaults that include negative
   * numbers, and Float.parseFloat accepts a leading minus sign, so text such as -0.4 passes the
   * allNumbers check.
   */
  private EditText xShiftThreshold0Input;
  private EditText xShiftThreshold1Input;
  private EditText xShiftThreshold2Input;
  private EditText xShiftThreshold3Input;
  private EditText xShiftThreshold4Input;
  private EditText xShiftThreshold5Input;
  private EditText xShiftThreshold6Input;
  private EditText xShiftThreshold7Input;
  private EditText xShiftThreshold8Input;
  private EditText xShiftThreshold9Input;
  private EditText xShiftThreshold10Input;
  private EditText xShiftThreshold11Input;
  private EditText xShiftThreshold12Input;

  //psr
  private EditText psrInput;
  /**
   * Four of the five tab containers; the fifth, for psr, is psrLayout. Each tab case in onClick
   * sets one container VISIBLE and the other four GONE. GONE views stay in the hierarchy, so
   * allNumbers still checks the fields inside hidden containers.
   */
  private ScrollView photoScroll;
  private ScrollView videoScroll;
  private ScrollView videosScroll;
  private ScrollView videoAssScroll;
  /**
   * Five tab buttons plus the save button. Each tab case in onClick gives exactly one of the five
   * tab buttons setSelected(true) and a highlight color, and resets the other four to textGray and
   * unselected.
   */
  private	Button saveButton;
  private	Button takePhotoButton;
  private	Button videoButton;
  private	Button videosButton;
  private	Button videoAssButton;
  private	Button psrButton;
  /**
   * Container for the psr field. It is a RelativeLayout rather than a ScrollView, and initTabs
   * does not set its visibility, so until a tab is tapped it keeps whatever visibility the layout
   * file gives it.
   */
  private	RelativeLayout psrLayout;
  /**
   * Back control. onClick closes the activity on it without calling saveSettings, so text typed
   * since the last save is not stored.
   */
  private	ImageButton backButton;

  /**
   * Looks up the 89 parameter fields by ID in the view set by setContentView, so it has to run
   * after that call and before loadSettings, whose showSettings call writes to each field.
   * findViewById returns null for an ID that is not in the inflated layout, and the later setText
   * on that field would then throw NullPointerException.
   */
  private void bindViews() {
    // get the view objects
    areaThreshold0Input = (EditText) findViewById(R.id.areaThreshold0);
    areaThreshold1Input = (EditText) findViewById(R.id.areaThreshold1);
    areaThreshold2Input = (EditText) findViewById(R.id.areaThreshold2);
    areaThreshold3Input = (EditText) findViewById(R.id.areaThreshold3);
    areaThreshold4Input = (EditText) findViewById(R.id.areaThreshold4);
    areaThreshold5Input = (EditText) findViewById(R.id.areaThreshold5);
    areaThreshold6Input = (EditText) findViewById(R.id.areaThreshold6);
    areaThreshold7Input = (EditText) findViewById(R.id.areaThreshold7);
    areaThreshold8Input = (EditText) findViewById(R.id.areaThreshold8);
    areaThreshold9Input = (EditText) findViewById(R.id.areaThreshold9);
    areaThreshold10Input = (EditText) findViewById(R.id.areaThreshold10);
    areaThreshold11Input = (EditText) findViewById(R.id.areaThreshold11);
    areaThreshold12Input = (EditText) findViewById(R.id.areaThreshold12);
    areaThreshold13Input = (EditText) findViewById(R.id.areaThreshold13);
    areaThreshold14Input = (EditText) findViewById(R.id.areaThreshold14);
    areaThreshold15Input = (EditText) findViewById(R.id.areaThreshold15);
    areaThreshold16Input = (EditText) findViewById(R.id.areaThreshold16);
    areaThreshold17Input = (EditText) findViewById(R.id.areaThreshold17);
    areaThreshold18Input = (EditText) findViewById(R.id.areaThreshold18);
    areaThreshold19Input = (EditText) findViewById(R.id.areaThreshold19);
    areaThreshold20Input = (EditText) findViewById(R.id.areaThreshold20);
    areaThreshold21Input = (EditText) findViewById(R.id.areaThreshold21);
    areaThreshold22Input = (EditText) findViewById(R.id.areaThreshold22);
    areaThreshold23Input = (EditText) findViewById(R.id.areaThreshold23);
    areaThreshold24Input = (EditText) findViewById(R.id.areaThreshold24);
    areaThreshold25Input = (EditText) findViewById(R.id.areaThreshold25);
    areaThreshold26Input = (EditText) findViewById(R.id.areaThreshold26);
    areaThreshold27Input = (EditText) findViewById(R.id.areaThreshold27);
    areaThreshold28Input = (EditText) findViewById(R.id.areaThreshold28);
    areaThreshold29Input = (EditText) findViewById(R.id.areaThreshold29);
    areaThreshold30Input = (EditText) findViewById(R.id.areaThreshold30);
    pitchThreshold0Input = (EditText) findViewById(R.id.pitchThreshold0);
    pitchThreshold1Input = (EditText) findViewById(R.id.pitchThreshold1);
    pitchThreshold2Input = (EditText) findViewById(R.id.pitchThreshold2);
    pitchThreshold3Input = (EditText) findViewById(R.id.pitchThreshold3);
    pitchThreshold4Input = (EditText) findViewById(R.id.pitchThreshold4);
    pitchThreshold5Input = (EditText) findViewById(R.id.pitchThreshold5);
    pitchThreshold6Input = (EditText) findViewById(R.id.pitchThreshold6);
    pitchThreshold7Input = (EditText) findViewById(R.id.pitchThreshold7);
    pitchThreshold8Input = (EditText) findViewById(R.id.pitchThreshold8);
    pitchThreshold9Input = (EditText) findViewById(R.id.pitchThreshold9);
    pitchThreshold10Input = (EditText) findViewById(R.id.pitchThreshold10);
    pitchThreshold11Input = (EditText) findViewById(R.id.pitchThreshold11);
    pitchThreshold12Input = (EditText) findViewById(R.id.pitchThreshold12);
    pitchThreshold13Input = (EditText) findViewById(R.id.pitchThreshold13);
    pitchThreshold14Input = (EditText) findViewById(R.id.pitchThreshold14);
    pitchThreshold15Input = (EditText) findViewById(R.id.pitchThreshold15);
    pitchThreshold16Input = (EditText) findViewById(R.id.pitchThreshold16);
    pitchThreshold17Input = (EditText) findViewById(R.id.pitchThreshold17);
    pitchThreshold18Input = (EditText) findViewById(R.id.pitchThreshold18);
    pitchThreshold19Input = (EditText) findViewById(R.id.pitchThreshold19);
    pitchThreshold20Input = (EditText) findViewById(R.id.pitchThreshold20);
    pitchThreshold21Input = (EditText) findViewById(R.id.pitchThreshold21);
    pitchThreshold22Input = (EditText) findViewById(R.id.pitchThreshold22);
    pitchThreshold23Input = (EditText) findViewById(R.id.pitchThreshold23);
    pitchThreshold24Input = (EditText) findViewById(R.id.pitchThreshold24);
    pitchThreshold25Input = (EditText) findViewById(R.id.pitchThreshold25);
    pitchThreshold26Input = (EditText) findViewById(R.id.pitchThreshold26);
    pitchThreshold27Input = (EditText) findViewById(R.id.pitchThreshold27);
    pitchThreshold28Input = (EditText) findViewById(R.id.pitchThreshold28);
    pitchThreshold29Input = (EditText) findViewById(R.id.pitchThreshold29);
    pitchThreshold30Input = (EditText) findViewById(R.id.pitchThreshold30);
    // The roll and xShift groups below stop at index 12, matching their 13 fields and the 13 keys
    // each group has in saveSettings, showSettings and restoreDefaults.
    rollThreshold0Input = (EditText) findViewById(R.id.rollThreshold0);
    rollThreshold1Input = (EditText) findViewById(R.id.rollThreshold1);
    rollThreshold2Input = (EditText) findViewById(R.id.rollThreshold2);
    rollThreshold3Input = (EditText) findViewById(R.id.rollThreshold3);
    rollThreshold4Input = (EditText) findViewById(R.id.rollThreshold4);
    rollThreshold5Input = (EditText) findViewById(R.id.rollThreshold5);
    rollThreshold6Input = (EditText) findViewById(R.id.rollThreshold6);
    rollThreshold7Input = (EditText) findViewById(R.id.rollThreshold7);
    rollThreshold8Input = (EditText) findViewById(R.id.rollThreshold8);
    rollThreshold9Input = (EditText) findViewById(R.id.rollThreshold9);
    rollThreshold10Input = (EditText) findViewById(R.id.rollThreshold10);
    rollThreshold11Input = (EditText) findViewById(R.id.rollThreshold11);
    rollThreshold12Input = (EditText) findViewById(R.id.rollThreshold12);
    xShiftThreshold0Input = (EditText) findViewById(R.id.xShiftThreshold0);
    xShiftThreshold1Input = (EditText) findViewById(R.id.xShiftThreshold1);
    xShiftThreshold2Input = (EditText) findViewById(R.id.xShiftThreshold2);
    xShiftThreshold3Input = (EditText) findViewById(R.id.xShiftThreshold3);
    xShiftThreshold4Input = (EditText) findViewById(R.id.xShiftThreshold4);
    xShiftThreshold5Input = (EditText) findViewById(R.id.xShiftThreshold5);
    xShiftThreshold6Input = (EditText) findViewById(R.id.xShiftThreshold6);
    xShiftThreshold7Input = (EditText) findViewById(R.id.xShiftThreshold7);
    xShiftThreshold8Input = (EditText) findViewById(R.id.xShiftThreshold8);
    xShiftThreshold9Input = (EditText) findViewById(R.id.xShiftThreshold9);
    xShiftThreshold10Input = (EditText) findViewById(R.id.xShiftThreshold10);
    xShiftThreshold11Input = (EditText) findViewById(R.id.xShiftThreshold11);
    xShiftThreshold12Input = (EditText) findViewById(R.id.xShiftThreshold12);
    // The single psr field. Its store key is plain psr, with no index suffix.
    psrInput = (EditText) findViewById(R.id.psr);
  }

  /**
   * Fills the fields from the store, seeding defaults when the areaThreshold0 read yields NaN.
   * Trace in a store holding none of these keys: showSettings puts 0.0 into 88 fields and 25.0
   * into psr, the NaN check passes, restoreDefaults writes its keys, and the second showSettings
   * replaces those texts, for example with 4.0 for areaThreshold0 and 10.0 for psr. Only
   * areaThreshold0 is tested, so a store that has that key but lacks others shows the 0.0 fallback
   * for the missing ones and writes no defaults.
   */
  private void loadSettings() {
    // load the values and show them
    showSettings();
    // NaN comes back only when areaThreshold0 was never stored, so a saved 0 stays as it is.
    float areaThreshold0Value = settings.getFloat("areaThreshold0", Float.NaN);

    // if no thresholds are stored yet, store the defaults and show them
    if (Float.isNaN(areaThreshold0Value)) {
      // The second showSettings call is needed because the fields still hold the zeros from the
      // first one.
      restoreDefaults();
      showSettings();
    }
  }

  /**
   * True when every text field below group holds text that Float.parseFloat accepts.
   */
  private boolean allNumbers(ViewGroup group) {
    // Walks the direct children of group in index order and recurses into nested groups, so the
    // check covers the whole subtree. Visibility is not consulted, so fields inside containers set
    // to GONE are parsed too. A group with no children skips the loop and returns true.
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      try {
        // EditText is tested before ViewGroup. An EditText is not a ViewGroup, so each child takes
        // at most one branch. The parsed value is discarded because only whether Float.parseFloat
        // throws matters. Float.parseFloat trims surrounding whitespace and accepts forms such as
        // 1e3, -0.4 or 2f, but rejects empty text and text like 1,5 with a comma.
        if (child instanceof EditText) {
          Float.parseFloat(((EditText) child).getText().toString());
        } else if (child instanceof ViewGroup && !allNumbers((ViewGroup) child)) {
          return false;
        }
      } catch (NumberFormatException e) {
        // Reached only from the parse in this frame. A failure deeper down is caught inside the
        // nested call and arrives here as its false return value.
        return false;
      }
    }
    // Every child passed, for example a group whose only EditTexts hold 4.0 and -0.35.
    return true;
  }

  /**
   * Every field must hold text that Float.parseFloat accepts, which onClick checks with
   * allNumbers first. Empty text or non-numeric text throws NumberFormatException, which is not
   * caught here. Each key string must match the one used in showSettings and restoreDefaults, or
   * a saved value will never be shown again.
   */
  private void saveSettings() {
    // save the user settings
    settings.saveFloat("areaThreshold0",		Float.parseFloat(areaThreshold0Input.getText().toString()));
    settings.saveFloat("areaThreshold1",		Float.parseFloat(areaThreshold1Input.getText().toString()));
    settings.saveFloat("areaThreshold2",		Float.parseFloat(areaThreshold2Input.getText().toString()));
    settings.saveFloat("areaThreshold3",		Float.parseFloat(areaThreshold3Input.getText().toString()));
    settings.saveFloat("areaThreshold4",		Float.parseFloat(areaThreshold4Input.getText().toString()));
    settings.saveFloat("areaThreshold5",		Float.parseFloat(areaThreshold5Input.getText().toString()));
    settings.saveFloat("areaThreshold6",		Float.parseFloat(areaThreshold6Input.getText().toString()));
    settings.saveFloat("areaThreshold7",		Float.parseFloat(areaThreshold7Input.getText().toString()));
    settings.saveFloat("areaThreshold8",		Float.parseFloat(areaThreshold8Input.getText().toString()));
    settings.saveFloat("areaThreshold9",		Float.parseFloat(areaThreshold9Input.getText().toString()));
    settings.saveFloat("areaThreshold10",		Float.parseFloat(areaThreshold10Input.getText().toString()));
    settings.saveFloat("areaThreshold11",		Float.parseFloat(areaThreshold11Input.getText().toString()));
    settings.saveFloat("areaThreshold12",		Float.parseFloat(areaThreshold12Input.getText().toString()));
    settings.saveFloat("areaThreshold13",		Float.parseFloat(areaThreshold13Input.getText().toString()));
    settings.saveFloat("areaThreshold14",		Float.parseFloat(areaThreshold14Input.getText().toString()));
    // Area indexes 15 to 30 are stored here even though restoreDefaults never writes them, so
    // after the first save showSettings reads real values for them instead of the 0.0 fallback.
    settings.saveFloat("areaThreshold15",		Float.parseFloat(areaThreshold15Input.getText().toString()));
    settings.saveFloat("areaThreshold16",		Float.parseFloat(areaThreshold16Input.getText().toString()));
    settings.saveFloat("areaThreshold17",		Float.parseFloat(areaThreshold17Input.getText().toString()));
    settings.saveFloat("areaThreshold18",		Float.parseFloat(areaThreshold18Input.getText().toString()));
    settings.saveFloat("areaThreshold19",		Float.parseFloat(areaThreshold19Input.getText().toString()));
    settings.saveFloat("areaThreshold20",		Float.parseFloat(areaThreshold20Input.getText().toString()));
    settings.saveFloat("areaThreshold21",		Float.parseFloat(areaThreshold21Input.getText().toString()));
    settings.saveFloat("areaThreshold22",		Float.parseFloat(areaThreshold22Input.getText().toString()));
    settings.saveFloat("areaThreshold23",		Float.parseFloat(areaThreshold23Input.getText().toString()));
    settings.saveFloat("areaThreshold24",		Float.parseFloat(areaThreshold24Input.getText().toString()));
    settings.saveFloat("areaThreshold25",		Float.parseFloat(areaThreshold25Input.getText().toString()));
    settings.saveFloat("areaThreshold26",		Float.parseFloat(areaThreshold26Input.getText().toString()));
    settings.saveFloat("areaThreshold27",		Float.parseFloat(areaThreshold27Input.getText().toString()));
    settings.saveFloat("areaThreshold28",		Float.parseFloat(areaThreshold28Input.getText().toString()));
    settings.saveFloat("areaThreshold29",		Float.parseFloat(areaThreshold29Input.getText().toString()));
    settings.saveFloat("areaThreshold30",		Float.parseFloat(areaThreshold30Input.getText().toString()));
    // Keys are written group by group in the order area, roll, xShift, pitch, psr. Each line
    // parses its field and hands the value to saveFloat before the next line runs. If a parse
    // threw partway through, keys earlier in this order would already have been passed to
    // saveFloat, while later keys would not.
    settings.saveFloat("rollThreshold0",		Float.parseFloat(rollThreshold0Input.getText().toString()));
    settings.saveFloat("rollThreshold1",		Float.parseFloat(rollThreshold1Input.getText().toString()));
    settings.saveFloat("rollThreshold2",		Float.parseFloat(rollThreshold2Input.getText().toString()));
    settings.saveFloat("rollThreshold3",		Float.parseFloat(rollThreshold3Input.getText().toString()));
    settings.saveFloat("rollThreshold4",		Float.parseFloat(rollThreshold4Input.getText().toString()));
    settings.saveFloat("rollThreshold5",		Float.parseFloat(rollThreshold5Input.getText().toString()));
    settings.saveFloat("rollThreshold6",		Float.parseFloat(rollThreshold6Input.getText().toString()));
    settings.saveFloat("rollThreshold7",		Float.parseFloat(rollThreshold7Input.getText().toString()));
    settings.saveFloat("rollThreshold8",		Float.parseFloat(rollThreshold8Input.getText().toString()));
    settings.saveFloat("rollThreshold9",		Float.parseFloat(rollThreshold9Input.getText().toString()));
    settings.saveFloat("rollThreshold10",		Float.parseFloat(rollThreshold10Input.getText().toString()));
    settings.saveFloat("rollThreshold11",		Float.parseFloat(rollThreshold11Input.getText().toString()));
    settings.saveFloat("rollThreshold12",		Float.parseFloat(rollThreshold12Input.getText().toString()));
    settings.saveFloat("xShiftThreshold0",		Float.parseFloat(xShiftThreshold0Input.getText().toString()));
    settings.saveFloat("xShiftThreshold1",		Float.parseFloat(xShiftThreshold1Input.getText().toString()));
    settings.saveFloat("xShiftThreshold2",		Float.parseFloat(xShiftThreshold2Input.getText().toString()));
    settings.saveFloat("xShiftThreshold3",		Float.parseFloat(xShiftThreshold3Input.getText().toString()));
    settings.saveFloat("xShiftThreshold4",		Float.parseFloat(xShiftThreshold4Input.getText().toString()));
    settings.saveFloat("xShiftThreshold5",		Float.parseFloat(xShiftThreshold5Input.getText().toString()));
    settings.saveFloat("xShiftThreshold6",		Float.parseFloat(xShiftThreshold6Input.getText().toString()));
    settings.saveFloat("xShiftThreshold7",		Float.parseFloat(xShiftThreshold7Input.getText().toString()));
    settings.saveFloat("xShiftThreshold8",		Float.parseFloat(xShiftThreshold8Input.getText().toString()));
    settings.saveFloat("xShiftThreshold9",		Float.parseFloat(xShiftThreshold9Input.getText().toString()));
    settings.saveFloat("xShiftThreshold10",		Float.parseFloat(xShiftThreshold10Input.getText().toString()));
    settings.saveFloat("xShiftThreshold11",		Float.parseFloat(xShiftThreshold11Input.getText().toString()));
    settings.saveFloat("xShiftThreshold12",		Float.parseFloat(xShiftThreshold12Input.getText().toString()));
    // String.valueOf in showSettings and Float.parseFloat here round-trip a float exactly, so
    // saving without editing hands the same values back: 1.15F is shown as 1.15 and parses back to
    // 1.15F.
    settings.saveFloat("pitchThreshold0",		Float.parseFloat(pitchThreshold0Input.getText().toString()));
    settings.saveFloat("pitchThreshold1",		Float.parseFloat(pitchThreshold1Input.getText().toString()));
    settings.saveFloat("pitchThreshold2",		Float.parseFloat(pitchThreshold2Input.getText().toString()));
    settings.saveFloat("pitchThreshold3",		Float.parseFloat(pitchThreshold3Input.getText().toString()));
    settings.saveFloat("pitchThreshold4",		Float.parseFloat(pitchThreshold4Input.getText().toString()));
    settings.saveFloat("pitchThreshold5",		Float.parseFloat(pitchThreshold5Input.getText().toString()));
    settings.saveFloat("pitchThreshold6",		Float.parseFloat(pitchThreshold6Input.getText().toString()));
    settings.saveFloat("pitchThreshold7",		Float.parseFloat(pitchThreshold7Input.getText().toString()));
    settings.saveFloat("pitchThreshold8",		Float.parseFloat(pitchThreshold8Input.getText().toString()));
    settings.saveFloat("pitchThreshold9",		Float.parseFloat(pitchThreshold9Input.getText().toString()));
    settings.saveFloat("pitchThreshold10",		Float.parseFloat(pitchThreshold10Input.getText().toString()));
    settings.saveFloat("pitchThreshold11",		Float.parseFloat(pitchThreshold11Input.getText().toString()));
    settings.saveFloat("pitchThreshold12",		Float.parseFloat(pitchThreshold12Input.getText().toString()));
    settings.saveFloat("pitchThreshold13",		Float.parseFloat(pitchThreshold13Input.getText().toString()));
    settings.saveFloat("pitchThreshold14",		Float.parseFloat(pitchThreshold14Input.getText().toString()));
    // Pitch indexes 15 to 30, like their area counterparts, get a stored value for the first time
    // on a save, because restoreDefaults skips them.
    settings.saveFloat("pitchThreshold15",		Float.parseFloat(pitchThreshold15Input.getText().toString()));
    settings.saveFloat("pitchThreshold16",		Float.parseFloat(pitchThreshold16Input.getText().toString()));
    settings.saveFloat("pitchThreshold17",		Float.parseFloat(pitchThreshold17Input.getText().toString()));
    settings.saveFloat("pitchThreshold18",		Float.parseFloat(pitchThreshold18Input.getText().toString()));
    settings.saveFloat("pitchThreshold19",		Float.parseFloat(pitchThreshold19Input.getText().toString()));
    settings.saveFloat("pitchThreshold20",		Float.parseFloat(pitchThreshold20Input.getText().toString()));
    settings.saveFloat("pitchThreshold21",		Float.parseFloat(pitchThreshold21Input.getText().toString()));
    settings.saveFloat("pitchThreshold22",		Float.parseFloat(pitchThreshold22Input.getText().toString()));
    settings.saveFloat("pitchThreshold23",		Float.parseFloat(pitchThreshold23Input.getText().toString()));
    settings.saveFloat("pitchThreshold24",		Float.parseFloat(pitchThreshold24Input.getText().toString()));
    settings.saveFloat("pitchThreshold25",		Float.parseFloat(pitchThreshold25Input.getText().toString()));
    settings.saveFloat("pitchThreshold26",		Float.parseFloat(pitchThreshold26Input.getText().toString()));
    settings.saveFloat("pitchThreshold27",		Float.parseFloat(pitchThreshold27Input.getText().toString()));
    settings.saveFloat("pitchThreshold28",		Float.parseFloat(pitchThreshold28Input.getText().toString()));
    settings.saveFloat("pitchThreshold29",		Float.parseFloat(pitchThreshold29Input.getText().toString()));
    settings.saveFloat("pitchThreshold30",		Float.parseFloat(pitchThreshold30Input.getText().toString()));
    // psr gets no range check beyond parsing, so any text Float.parseFloat accepts, including 0, a
    // negative number, NaN or Infinity, is passed to saveFloat.
    settings.saveFloat("psr",		Float.parseFloat(psrInput.getText().toString()));
	}

  /**
   * Copies each stored value into its field as text from String.valueOf: 4.0F becomes 4.0, 1350.0F
   * becomes 1350.0 and -0.05F becomes -0.05. Values of magnitude 10^7 or more come out in exponent
   * form such as 1.0E7, which Float.parseFloat still accepts on save. Any edits not yet saved are
   * overwritten. Every key except psr falls back to 0.0 when missing.
   */
  private void showSettings() {
    areaThreshold0Input.setText(String.valueOf(settings.getFloat("areaThreshold0", 0.0F)));
    areaThreshold1Input.setText(String.valueOf(settings.getFloat("areaThreshold1", 0.0F)));
    areaThreshold2Input.setText(String.valueOf(settings.getFloat("areaThreshold2", 0.0F)));
    areaThreshold3Input.setText(String.valueOf(settings.getFloat("areaThreshold3", 0.0F)));
    areaThreshold4Input.setText(String.valueOf(settings.getFloat("areaThreshold4", 0.0F)));
    areaThreshold5Input.setText(String.valueOf(settings.getFloat("areaThreshold5", 0.0F)));
    areaThreshold6Input.setText(String.valueOf(settings.getFloat("areaThreshold6", 0.0F)));
    areaThreshold7Input.setText(String.valueOf(settings.getFloat("areaThreshold7", 0.0F)));
    areaThreshold8Input.setText(String.valueOf(settings.getFloat("areaThreshold8", 0.0F)));
    areaThreshold9Input.setText(String.valueOf(settings.getFloat("areaThreshold9", 0.0F)));
    areaThreshold10Input.setText(String.valueOf(settings.getFloat("areaThreshold10", 0.0F)));
    areaThreshold11Input.setText(String.valueOf(settings.getFloat("areaThreshold11", 0.0F)));
    areaThreshold12Input.setText(String.valueOf(settings.getFloat("areaThreshold12", 0.0F)));
    areaThreshold13Input.setText(String.valueOf(settings.getFloat("areaThreshold13", 0.0F)));
    areaThreshold14Input.setText(String.valueOf(settings.getFloat("areaThreshold14", 0.0F)));
    // From here through index 30 the area keys have no entry in restoreDefaults, so after a first
    // launch these fields read 0.0 until a save stores them. The same holds for pitch indexes 15
    // to 30 below.
    areaThreshold15Input.setText(String.valueOf(settings.getFloat("areaThreshold15", 0.0F)));
    areaThreshold16Input.setText(String.valueOf(settings.getFloat("areaThreshold16", 0.0F)));
    areaThreshold17Input.setText(String.valueOf(settings.getFloat("areaThreshold17", 0.0F)));
    areaThreshold18Input.setText(String.valueOf(settings.getFloat("areaThreshold18", 0.0F)));
    areaThreshold19Input.setText(String.valueOf(settings.getFloat("areaThreshold19", 0.0F)));
    areaThreshold20Input.setText(String.valueOf(settings.getFloat("areaThreshold20", 0.0F)));
    areaThreshold21Input.setText(String.valueOf(settings.getFloat("areaThreshold21", 0.0F)));
    areaThreshold22Input.setText(String.valueOf(settings.getFloat("areaThreshold22", 0.0F)));
    areaThreshold23Input.setText(String.valueOf(settings.getFloat("areaThreshold23", 0.0F)));
    areaThreshold24Input.setText(String.valueOf(settings.getFloat("areaThreshold24", 0.0F)));
    areaThreshold25Input.setText(String.valueOf(settings.getFloat("areaThreshold25", 0.0F)));
    areaThreshold26Input.setText(String.valueOf(settings.getFloat("areaThreshold26", 0.0F)));
    areaThreshold27Input.setText(String.valueOf(settings.getFloat("areaThreshold27", 0.0F)));
    areaThreshold28Input.setText(String.valueOf(settings.getFloat("areaThreshold28", 0.0F)));
    areaThreshold29Input.setText(String.valueOf(settings.getFloat("areaThreshold29", 0.0F)));
    areaThreshold30Input.setText(String.valueOf(settings.getFloat("areaThreshold30", 0.0F)));
    pitchThreshold0Input.setText(String.valueOf(settings.getFloat("pitchThreshold0", 0.0F)));
    pitchThreshold1Input.setText(String.valueOf(settings.getFloat("pitchThreshold1", 0.0F)));
    pitchThreshold2Input.setText(String.valueOf(settings.getFloat("pitchThreshold2", 0.0F)));
    pitchThreshold3Input.setText(String.valueOf(settings.getFloat("pitchThreshold3", 0.0F)));
    pitchThreshold4Input.setText(String.valueOf(settings.getFloat("pitchThreshold4", 0.0F)));
    pitchThreshold5Input.setText(String.valueOf(settings.getFloat("pitchThreshold5", 0.0F)));
    pitchThreshold6Input.setText(String.valueOf(settings.getFloat("pitchThreshold6", 0.0F)));
    pitchThreshold7Input.setText(String.valueOf(settings.getFloat("pitchThreshold7", 0.0F)));
    pitchThreshold8Input.setText(String.valueOf(settings.getFloat("pitchThreshold8", 0.0F)));
    pitchThreshold9Input.setText(String.valueOf(settings.getFloat("pitchThreshold9", 0.0F)));
    pitchThreshold10Input.setText(String.valueOf(settings.getFloat("pitchThreshold10", 0.0F)));
    pitchThreshold11Input.setText(String.valueOf(settings.getFloat("pitchThreshold11", 0.0F)));
    pitchThreshold12Input.setText(String.valueOf(settings.getFloat("pitchThreshold12", 0.0F)));
    pitchThreshold13Input.setText(String.valueOf(settings.getFloat("pitchThreshold13", 0.0F)));
    pitchThreshold14Input.setText(String.valueOf(settings.getFloat("pitchThreshold14", 0.0F)));
    pitchThreshold15Input.setText(String.valueOf(settings.getFloat("pitchThreshold15", 0.0F)));
    pitchThreshold16Input.setText(String.valueOf(settings.getFloat("pitchThreshold16", 0.0F)));
    pitchThreshold17Input.setText(String.valueOf(settings.getFloat("pitchThreshold17", 0.0F)));
    pitchThreshold18Input.setText(String.valueOf(settings.getFloat("pitchThreshold18", 0.0F)));
    pitchThreshold19Input.setText(String.valueOf(settings.getFloat("pitchThreshold19", 0.0F)));
    pitchThreshold20Input.setText(String.valueOf(settings.getFloat("pitchThreshold20", 0.0F)));
    pitchThreshold21Input.setText(String.valueOf(settings.getFloat("pitchThreshold21", 0.0F)));
    pitchThreshold22Input.setText(String.valueOf(settings.getFloat("pitchThreshold22", 0.0F)));
    pitchThreshold23Input.setText(String.valueOf(settings.getFloat("pitchThreshold23", 0.0F)));
    pitchThreshold24Input.setText(String.valueOf(settings.getFloat("pitchThreshold24", 0.0F)));
    pitchThreshold25Input.setText(String.valueOf(settings.getFloat("pitchThreshold25", 0.0F)));
    pitchThreshold26Input.setText(String.valueOf(settings.getFloat("pitchThreshold26", 0.0F)));
    pitchThreshold27Input.setText(String.valueOf(settings.getFloat("pitchThreshold27", 0.0F)));
    pitchThreshold28Input.setText(String.valueOf(settings.getFloat("pitchThreshold28", 0.0F)));
    pitchThreshold29Input.setText(String.valueOf(settings.getFloat("pitchThreshold29", 0.0F)));
    pitchThreshold30Input.setText(String.valueOf(settings.getFloat("pitchThreshold30", 0.0F)));
    rollThreshold0Input.setText(String.valueOf(settings.getFloat("rollThreshold0", 0.0F)));
    rollThreshold1Input.setText(String.valueOf(settings.getFloat("rollThreshold1", 0.0F)));
    rollThreshold2Input.setText(String.valueOf(settings.getFloat("rollThreshold2", 0.0F)));
    rollThreshold3Input.setText(String.valueOf(settings.getFloat("rollThreshold3", 0.0F)));
    rollThreshold4Input.setText(String.valueOf(settings.getFloat("rollThreshold4", 0.0F)));
    rollThreshold5Input.setText(String.valueOf(settings.getFloat("rollThreshold5", 0.0F)));
    rollThreshold6Input.setText(String.valueOf(settings.getFloat("rollThreshold6", 0.0F)));
    rollThreshold7Input.setText(String.valueOf(settings.getFloat("rollThreshold7", 0.0F)));
    rollThreshold8Input.setText(String.valueOf(settings.getFloat("rollThreshold8", 0.0F)));
    rollThreshold9Input.setText(String.valueOf(settings.getFloat("rollThreshold9", 0.0F)));
    rollThreshold10Input.setText(String.valueOf(settings.getFloat("rollThreshold10", 0.0F)));
    rollThreshold11Input.setText(String.valueOf(settings.getFloat("rollThreshold11", 0.0F)));
    rollThreshold12Input.setText(String.valueOf(settings.getFloat("rollThreshold12", 0.0F)));
    xShiftThreshold0Input.setText(String.valueOf(settings.getFloat("xShiftThreshold0", 0.0F)));
    xShiftThreshold1Input.setText(String.valueOf(settings.getFloat("xShiftThreshold1", 0.0F)));
    xShiftThreshold2Input.setText(String.valueOf(settings.getFloat("xShiftThreshold2", 0.0F)));
    xShiftThreshold3Input.setText(String.valueOf(settings.getFloat("xShiftThreshold3", 0.0F)));
    xShiftThreshold4Input.setText(String.valueOf(settings.getFloat("xShiftThreshold4", 0.0F)));
    xShiftThreshold5Input.setText(String.valueOf(settings.getFloat("xShiftThreshold5", 0.0F)));
    xShiftThreshold6Input.setText(String.valueOf(settings.getFloat("xShiftThreshold6", 0.0F)));
    xShiftThreshold7Input.setText(String.valueOf(settings.getFloat("xShiftThreshold7", 0.0F)));
    xShiftThreshold8Input.setText(String.valueOf(settings.getFloat("xShiftThreshold8", 0.0F)));
    xShiftThreshold9Input.setText(String.valueOf(settings.getFloat("xShiftThreshold9", 0.0F)));
    xShiftThreshold10Input.setText(String.valueOf(settings.getFloat("xShiftThreshold10", 0.0F)));
    xShiftThreshold11Input.setText(String.valueOf(settings.getFloat("xShiftThreshold11", 0.0F)));
    xShiftThreshold12Input.setText(String.valueOf(settings.getFloat("xShiftThreshold12", 0.0F)));
    // psr falls back to 25.0 rather than 0.0. Because restoreDefaults stores 10.0 under psr, the
    // field shows 25.0 only while that key is absent, for instance during the first showSettings
    // call of a first launch.
    psrInput.setText(String.valueOf(settings.getFloat("psr", 25.0F)));
  }

  /**
   * Writes a fixed value under 57 keys, replacing whatever they held: area and pitch indexes 0 to
   * 14, all 13 roll and 13 xShift indexes, and psr as 10.0. Area and pitch indexes 15 to 30 are
   * not written, so they keep any stored value or fall back to 0.0 in showSettings. It is called
   * only from loadSettings and changes the store alone; the fields change only when showSettings
   * runs afterwards.
   */
  private void restoreDefaults() {
    // area threshold
    settings.saveFloat("areaThreshold0", 4.0F);
    settings.saveFloat("areaThreshold1", 4.0F);
    settings.saveFloat("areaThreshold2", 30.0F);
    settings.saveFloat("areaThreshold3", 40.0F);
    settings.saveFloat("areaThreshold4", 1350.0F);
    settings.saveFloat("areaThreshold5", 1600.0F);
    // Area defaults for indexes 6 to 14 increase from 0.8 to 3.2. Neither this method nor
    // saveSettings checks ordering, so a user can save these values in any order.
    settings.saveFloat("areaThreshold6", 0.8F);
    settings.saveFloat("areaThreshold7", 0.9F);
    settings.saveFloat("areaThreshold8", 1.0F);
    settings.saveFloat("areaThreshold9", 1.15F);
    settings.saveFloat("areaThreshold10", 1.25F);
    settings.saveFloat("areaThreshold11", 1.4F);
    settings.saveFloat("areaThreshold12", 1.6F);
    settings.saveFloat("areaThreshold13", 2.0F);
    settings.saveFloat("areaThreshold14", 3.2F);
    // pitch threshold
    settings.saveFloat("pitchThreshold0",  1250.0F);
    // Pitch defaults never decrease from index 0 to 14, running from 1250 to 1750 with repeats.
    // The roll defaults below do the same, running from 1350 to 1650.
    settings.saveFloat("pitchThreshold1",  1250.0F);
    settings.saveFloat("pitchThreshold2",  1250.0F);
    settings.saveFloat("pitchThreshold3",  1250.0F);
    settings.saveFloat("pitchThreshold4",  1280.0F);
    settings.saveFloat("pitchThreshold5",  1300.0F);
    settings.saveFloat("pitchThreshold6",  1320.0F);
    settings.saveFloat("pitchThreshold7",  1500.0F);
    settings.saveFloat("pitchThreshold8",  1500.0F);
    settings.saveFloat("pitchThreshold9",  1500.0F);
    settings.saveFloat("pitchThreshold10", 1680.0F);
    settings.saveFloat("pitchThreshold11", 1700.0F);
    settings.saveFloat("pitchThreshold12", 1720.0F);
    settings.saveFloat("pitchThreshold13", 1750.0F);
    settings.saveFloat("pitchThreshold14", 1750.0F);
    // roll threshold
    settings.saveFloat("rollThreshold0",  1350.0F);
    settings.saveFloat("rollThreshold1",  1360.0F);
    settings.saveFloat("rollThreshold2",  1370.0F);
    settings.saveFloat("rollThreshold3",  1400.0F);
    settings.saveFloat("rollThreshold4",  1400.0F);
    settings.saveFloat("rollThreshold5",  1500.0F);
    settings.saveFloat("rollThreshold6",  1500.0F);
    settings.saveFloat("rollThreshold7",  1500.0F);
    settings.saveFloat("rollThreshold8",  1600.0F);
    settings.saveFloat("rollThreshold9",  1600.0F);
    settings.saveFloat("rollThreshold10", 1630.0F);
    settings.saveFloat("rollThreshold11", 1640.0F);
    settings.saveFloat("rollThreshold12", 1650.0F);
    // xShift threshold
    settings.saveFloat("xShiftThreshold0",  -0.4F);
    settings.saveFloat("xShiftThreshold1",  -0.35F);
    settings.saveFloat("xShiftThreshold2",  -0.3F);
    settings.saveFloat("xShiftThreshold3",  -0.2F);
    settings.saveFloat("xShiftThreshold4",  -0.15F);
    settings.saveFloat("xShiftThreshold5",  -0.05F);
    // The xShift defaults are symmetric about this middle entry: index 6 is 0.0, and each pair i
    // and 12 - i has the same size and opposite signs. For example, index 1 is -0.35 and index 11
    // is 0.35.
    settings.saveFloat("xShiftThreshold6",  0.0F);
    settings.saveFloat("xShiftThreshold7",  0.05F);
    settings.saveFloat("xShiftThreshold8",  0.15F);
    settings.saveFloat("xShiftThreshold9",  0.2F);
    settings.saveFloat("xShiftThreshold10", 0.3F);
    settings.saveFloat("xShiftThreshold11", 0.35F);
    settings.saveFloat("xShiftThreshold12", 0.4F);
    //psr threshold
    settings.saveFloat("psr", 10.0F);
  }
  
  /**
   * Finds the tab buttons and containers and sets the starting tab: the photo button is selected
   * and colored, and photoScroll is the only one of the four ScrollViews shown. The other buttons
   * keep the color and selected state from the layout, and psrLayout keeps its layout visibility.
   * It must run before bindListeners, which reads the button fields assigned here.
   */
  private void initTabs(){
		psrLayout = (RelativeLayout) findViewById(R.id.rlpsr);
		backButton = (ImageButton) findViewById(R.id.setting_photo_back);
		takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
		videoButton = (Button) findViewById(R.id.btn_video);
		videosButton = (Button) findViewById(R.id.btn_videos);
		videoAssButton= (Button) findViewById(R.id.btn_videoass);
		psrButton = (Button) findViewById(R.id.btPsr);
	    saveButton = (Button) findViewById(R.id.btnSave);
		// Container IDs as used by onClick: a is shown by the photo tab, aa by video,
		// aaaaaaaaaaaaaaaaaa by videos and au by videoAss.
		photoScroll = (ScrollView) findViewById(R.id.a);
		videoScroll= (ScrollView) findViewById(R.id.aa);
		videosScroll= (ScrollView) findViewById(R.id.aaaaaaaaaaaaaaaaaa);
		videoAssScroll= (ScrollView) findViewById(R.id.au);

		// Only this starting highlight uses R.color.textBlue. The onClick cases use
		// R.color.textBlues for the chosen tab, except psr, which uses R.color.blue.
		takePhotoButton.setTextColor(getResources().getColor(R.color.textBlue));
		takePhotoButton.setSelected(true);
		photoScroll.setVisibility(View.VISIBLE);
		videoScroll.setVisibility(View.GONE);	
		videosScroll.setVisibility(View.GONE);
		videoAssScroll.setVisibility(View.GONE);
	}
  
  /**
   * Registers this activity for the back view, the five tab views and the save view. If any of
   * these fields is still null, because initTabs has not run or an ID is missing from the layout,
   * the matching setOnClickListener call throws NullPointerException.
   */
  private void bindListeners(){
		backButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		videosButton.setOnClickListener(this);
		videoAssButton.setOnClickListener(this);
		psrButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
  }

  /**
   * Dispatches on the ID of the tapped view. Each tab case resets all five tab buttons and all
   * five containers, so the result does not depend on which tab was showing before. An ID that
   * matches no case does nothing.
   */
  @Override
  public void onClick(View view) {
	  switch (view.getId()) {
	  // Closes the screen without saving; only the save button writes to the store.
	  case R.id.setting_photo_back:
	    finish();
	    break;
	  // Photo tab: gray out and deselect the four other tabs, highlight this one, then show
	  // photoScroll and hide the other four containers, psrLayout included.
	  case R.id.btn_take_photo:
		    videoButton.setTextColor(getResources().getColor(R.color.textGray));
			videoButton.setSelected(false);
			videosButton.setTextColor(getResources().getColor(R.color.textGray));
			videosButton.setSelected(false);
			takePhotoButton.setTextColor(getResources().getColor(R.color.textBlues));
			takePhotoButton.setSelected(true);
			videoAssButton.setTextColor(getResources().getColor(R.color.textGray));
			videoAssButton.setSelected(false);
			psrButton.setTextColor(getResources().getColor(R.color.textGray));
			psrButton.setSelected(false);
			photoScroll.setVisibility(View.VISIBLE);
			videoScroll.setVisibility(View.GONE);
			videosScroll.setVisibility(View.GONE);
			psrLayout.setVisibility(View.GONE);
			videoAssScroll.setVisibility(View.GONE);
		break;
	  // Video tab: same pattern, with videoScroll as the visible container.
	  case R.id.btn_video:
		    takePhotoButton.setTextColor(getResources().getColor(R.color.textGray));
			  takePhotoButton.setSelected(false);
			  videosButton.setTextColor(getResources().getColor(R.color.textGray));
			  videosButton.setSelected(false);
			  videoButton.setTextColor(getResources().getColor(R.color.textBlues));
			  videoButton.setSelected(true);
			  videoAssButton.setTextColor(getResources().getColor(R.color.textGray));
			  videoAssButton.setSelected(false);
			  psrButton.setTextColor(getResources().getColor(R.color.textGray));
			  psrButton.setSelected(false);
			  photoScroll.setVisibility(View.GONE);
			  videoScroll.setVisibility(View.VISIBLE);
			  videosScroll.setVisibility(View.GONE);
			  videoAssScroll.setVisibility(View.GONE);
			  psrLayout.setVisibility(View.GONE);
	    break;
	  // Videos tab: same pattern, with videosScroll made visible after the others are hidden.
	  case R.id.btn_videos:
		  	videoButton.setTextColor(getResources().getColor(R.color.textGray));
			videoButton.setSelected(false);
			takePhotoButton.setTextColor(getResources().getColor(R.color.textGray));
			takePhotoButton.setSelected(false);
			videoAssButton.setTextColor(getResources().getColor(R.color.textGray));
			videoAssButton.setSelected(false);
			videosButton.setTextColor(getResources().getColor(R.color.textBlues));
			videosButton.setSelected(true);
			psrButton.setTextColor(getResources().getColor(R.color.textGray));
			psrButton.setSelected(false);
			photoScroll.setVisibility(View.GONE);
			videoScroll.setVisibility(View.GONE);
			videoAssScroll.setVisibility(View.GONE);
			psrLayout.setVisibility(View.GONE);
			videosScroll.setVisibility(View.VISIBLE);
		  break;
	  // VideoAss tab: same pattern, with videoAssScroll visible.
	  case R.id.btn_videoass:
		    videoButton.setTextColor(getResources().getColor(R.color.textGray));
			videoButton.setSelected(false);
			takePhotoButton.setTextColor(getResources().getColor(R.color.textGray));
			takePhotoButton.setSelected(false);
			videoAssButton.setTextColor(getResources().getColor(R.color.textBlues));
			videoAssButton.setSelected(true);
			videosButton.setTextColor(getResources().getColor(R.color.textGray));
			videosButton.setSelected(false);
			psrButton.setTextColor(getResources().getColor(R.color.textGray));
			psrButton.setSelected(false);
			photoScroll.setVisibility(View.GONE);
			videoScroll.setVisibility(View.GONE);
			videosScroll.setVisibility(View.GONE);
			videoAssScroll.setVisibility(View.VISIBLE);
			psrLayout.setVisibility(View.GONE);
		  break;
	  // Psr tab: the only case that shows psrLayout, and the only one that highlights with
	  // R.color.blue instead of textBlues.
	  case R.id.btPsr:
		    videoButton.setTextColor(getResources().getColor(R.color.textGray));
			videoButton.setSelected(false);
			takePhotoButton.setTextColor(getResources().getColor(R.color.textGray));
			takePhotoButton.setSelected(false);
			videoAssButton.setTextColor(getResources().getColor(R.color.textGray));
			videoAssButton.setSelected(false);
			videosButton.setTextColor(getResources().getColor(R.color.textGray));
			videosButton.setSelected(false);
			psrButton.setTextColor(getResources().getColor(R.color.blue));
			psrButton.setSelected(true);
			photoScroll.setVisibility(View.GONE);
			videoScroll.setVisibility(View.GONE);
			videosScroll.setVisibility(View.GONE);
			videoAssScroll.setVisibility(View.GONE);
			psrLayout.setVisibility(View.VISIBLE);
		  break;
	  // The check scans android.R.id.content, the root that holds the inflated layout, so fields
	  // on hidden tabs and any other EditText in activity_parameter must also parse.
	  case R.id.btnSave:
		  // Saving leaves the screen open and the fields unchanged. A field that is empty or not a
		  // number stops the save before any key is written.
		  if (allNumbers((ViewGroup) findViewById(android.R.id.content))) {
			  // saveSettings does not call showSettings, so field text stays exactly as typed. For
			  // example, 1.50 is stored as 1.5F but the field still reads 1.50 until the screen
			  // loads again.
			  saveSettings();
		  } else {
			  // Shows the param_invalid string briefly and writes nothing to the store. Every
			  // field keeps its typed text, so the user can correct the bad entry and tap save
			  // again.
			  Toast.makeText(this, R.string.param_invalid, Toast.LENGTH_SHORT).show();
		  }
		  break;
	  }
  }

  /**
   * Set-up order matters: setContentView must come before every findViewById, initTabs before
   * bindListeners, and both the FloatPrefs instance and bindViews before loadSettings, which reads
   * the store and writes the fields.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflates activity_parameter, the tree that every later findViewById call and the allNumbers
    // scan search.
    setContentView(R.layout.activity_parameter);
    
    initTabs();

    bindListeners();

    // Created after the listeners are set. Clicks are delivered on the main thread, which is busy
    // running onCreate, so the listeners bound above cannot fire before this assignment.
    settings = new FloatPrefs(this);

    bindViews();

    // Last step: with the fields bound and the store created, this fills the fields and seeds
    // defaults when the store has no areaThreshold0 value.
    loadSettings();

  }
}
