/*
 * Collects an appointment request (name, contact details, service, provider, date and time,
 * optional image) and sends it to the server as an Add, Edit or Delete from a background task. The
 * static apptObj and statusInt decide the mode before the form is filled. A null apptObj gives a
 * new request prefilled from saved preferences, status 2 an editable existing appointment, and
 * status 3 a read-only view. Service, provider, cropped image and speech pickers return through
 * onActivityResult, which writes into the form fields and imageStr. Send and Clear set
 * actionCurrent, which DownloadFilesTask reads to build its request, and the server's reply text
 * chooses the closing message and whether the screen finishes.
 */
package com.fenvarix.charlespenzon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.fenvarix.charlespenzon.appointments.ApptObj;
import com.fenvarix.charlespenzon.constants.Globals;
import com.fenvarix.charlespenzon.imagegallery.ImageAlbum;
import com.fenvarix.charlespenzon.modules.Menu;
import com.fenvarix.charlespenzon.pickerwidget.DateTimePicker;
import com.fenvarix.charlespenzon.wacclientlib.Utils;
import com.fenvarix.charlespenzon.wacclientlib.interfaces.CustomDialogButtonClicksListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity's own onClick handles the mic, hours and close views by their ids. The other
 * buttons get anonymous listeners in onCreate.
 */
public class Reservation extends DynamicPermissionsActivity implements OnClickListener {
    private ImageView profile;
    private TextView headerTitle;
    /**
     * Request code for the speech recognizer result; 100 keeps it apart from the request codes 1
     * to 4 declared below.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    Context ctx;
    EditText name, email, phone, req, info, providers, speak;
    /**
     * The first six hold the trimmed field text captured on Send. imageStr holds the Base64 PNG of
     * the last image picked; it stays null until one is chosen, and only then is an image
     * parameter sent.
     */
    String named, emaild, phoned, reqd, infod, provid, imageStr;

    Button dateTime, send, clear, mPreviewImage;
    Button selectReq;
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 0;

    public static final String TEMP_PHOTO_FILE_NAME = "reqappt.jpg";

    /**
     * Calendar behind the date button: set in onCreate, then replaced by the picker's calendar
     * when the dialog's OK is pressed.
     */
    Calendar c;
    String topTitle, date_time[];
    /**
     * Mode flag read throughout: 1 is a new request, 2 an editable appointment, 3 read-only. Being
     * static, it carries over between launches unless onCreate resets it to 1 when no appointment
     * is set.
     */
    public static int statusInt;
    /**
     * 1 add, 2 edit, 3 delete. doInBackground only tests for 3; for any other value it picks Add
     * or Edit from statusInt.
     */
    static int actionCurrent;
    DateTimePicker mDateTimePicker;
    RelativeLayout mDateTimeDialogView;
    /**
     * Existing appointment to show or edit; null means a new request. onDestroy clears it.
     */
    public static ApptObj apptObj;


    /**
     * Request codes that onActivityResult matches on; each value must stay distinct from the
     * others and from the speech and crop codes.
     */
    int REQUEST_CAMERA = 1, SELECT_FILE = 2, SERVICE = 3, PROVIDERS = 4;
    File mImagePath = null;
    TextView tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reserv);
        SpaHome.datePicker = 0;
        Globals.addDayToCal = true;

        ctx = this;
        // The policy dialog opens first. Deny finishes the activity, while Agree does nothing and
        // leaves the form open behind it.
        Globals.showAlertAndGoBackPublic(this, "Primary Account Info", Globals.loadPreferences(ctx, "policy_alert_message"), "Agree", "Deny", new CustomDialogButtonClicksListener() {

            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
                finish();
            }
        }).show();

        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        req = (EditText) findViewById(R.id.request);
        info = (EditText) findViewById(R.id.info);
        providers = (EditText) findViewById(R.id.providers);

        mPreviewImage = (Button) findViewById(R.id.reqappt_pic);

        dateTime = (Button) findViewById(R.id.dateTime);
        clear = (Button) findViewById(R.id.clear);
        send = (Button) findViewById(R.id.send);
        selectReq = (Button) findViewById(R.id.request_ser);

        profile = (ImageView) findViewById(R.id.profile);


        // The header text changes only when a non-empty title extra was passed.
        topTitle = getIntent().getStringExtra("top_title");
        if (topTitle != null && topTitle.length() > 0) {
            headerTitle = (TextView) findViewById(R.id.header_title);
            headerTitle.setText(topTitle);
        }
        findViewById(R.id.addl_title).setVisibility(View.VISIBLE);
        findViewById(R.id.image_title).setVisibility(View.VISIBLE);
        findViewById(R.id.note_title).setVisibility(View.VISIBLE);
        findViewById(R.id.hours).setVisibility(View.VISIBLE);
        mPreviewImage.setVisibility(View.VISIBLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String staff_name = getIntent().getStringExtra("stylist_name");
        String servName = getIntent().getStringExtra("service_name");

        // Optional extras prefill the form. A service name goes to both the button label and the
        // hidden req field, because Send reads the service from req.
        if (staff_name != null) {
            providers.setText(staff_name);
        }

        if (servName != null) {
            selectReq.setText(servName);
            req.setText(servName);
        }

        // Hides the free-text field and offers three menus. Menu index 0 to 2 maps to
        // Globals.currentMenuId 1 to 3 (for example "Bridal Services In Salon", index 1, becomes
        // 2), and the chosen service comes back under SERVICE.
        selectReq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                req.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(Reservation.this);
                builder.setTitle("Choose a menu to continue");
                String[] menuNames = {"Hair & Beauty Services", "Bridal Services In Salon", "Locational Bridal Services"};

                builder.setItems(menuNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int menuID) {
                        Globals.fromApptorMenu = false;
                        if (menuID == 0 || menuID == 1 || menuID == 2) {
                            Globals.currentMenuId = menuID + 1;
                            Intent intent = new Intent(Reservation.this, Menu.class);
                            startActivityForResult(intent, SERVICE);
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        dateTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDateTimeDialog();
            }
        });

        req.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

        // Opens the staff list for choosing a provider; the chosen name returns as the "name"
        // extra under PROVIDERS.
        providers.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent staffIntent = new Intent(Reservation.this, Staff2List.class);
                staffIntent.putExtra("fromStaff", false);
                staffIntent.putExtra("title", "Service Providers");
                staffIntent.putExtra("slc_id", "");
                startActivityForResult(staffIntent, PROVIDERS);
            }
        });


        // Asks for camera and storage permission through the base class. Only in
        // onRequestedPermissionsGranted does it start the cropper, whose result comes back under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        mPreviewImage.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                requestDynamicPermissions(new DynamicPermissionsListener() {
                    @Override
                    public void addRequiredPermissions(LinkedHashSet<String> permissions) {
                        permissions.add(Manifest.permission.CAMERA);
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    @Override
                    public void onRequestedPermissionsGranted() {
                        CropImage.activity().start(Reservation.this);
                    }
                });


            }
        });

        // New request: prefills the contact fields from the preferences that Send saves, shows the
        // picker button instead of the free-text field, and shows the follow-up notice.
        if (apptObj == null) {
            statusInt = 1; //New Appt
            actionCurrent = 1;
            name.setText(Globals.loadPreferences(ctx, "reviewName"));
            email.setText(Globals.loadPreferences(ctx, "reviewEmail"));
            phone.setText(Globals.loadPreferences(ctx, "reviewPhone"));
            req.setVisibility(View.GONE);
            selectReq.setVisibility(View.VISIBLE);
            Utils.showIosAlert(this, Globals.SALON_NAME, "Please note, Once you have submitted the Appointment request form, a representative will contact you within 1 business day to confirm your appointment.");
        }
        // && binds tighter than ||, so this reads statusInt == 2 || (statusInt == 3 && apptObj !=
        // null).
        if (statusInt == 2 || statusInt == 3 && apptObj != null) {
            selectReq.setVisibility(View.VISIBLE);
            req.setVisibility(View.GONE);

            name.setText(apptObj.getName());
            email.setText(apptObj.getEmail());
            phone.setText(apptObj.getPhone());
            req.setText(apptObj.getService());
            selectReq.setText(apptObj.getService());
            info.setText(apptObj.getAddlInfo());
            providers.setText(apptObj.getServiceProviders());

            // For status 2 this stored date text is replaced later by the formatted value of c,
            // which is parsed from the same string.
            dateTime.setText(apptObj.getApptDate());

            // Read-only mode disables the inputs and hides both action buttons, so no request can
            // be sent from this screen.
            if (statusInt == 3) {
                name.setEnabled(false);
                email.setEnabled(false);
                phone.setEnabled(false);
                req.setEnabled(false);
                info.setEnabled(false);
                providers.setEnabled(false);
                dateTime.setEnabled(false);
                send.setVisibility(View.GONE);
                clear.setVisibility(View.GONE);
            }
            // Existing appointments send Edit, and the relabelled Clear button becomes a cancel
            // that sends Delete.
            actionCurrent = 2;
            send.setText("Update");
            clear.setText("Cancel");
        }


        // Name, email and phone are saved before validation, so even rejected entries prefill the
        // next new request. Checks run in order (name, phone, email, service, date), and the first
        // failure shows a toast and stops.
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                named = name.getText().toString().trim();
                emaild = email.getText().toString().trim();
                phoned = phone.getText().toString().trim();
                reqd = req.getText().toString().trim();
                infod = info.getText().toString().trim();
                provid = providers.getText().toString().trim();

                Globals.savePreferences(ctx, "reviewEmail", emaild);
                Globals.savePreferences(ctx, "reviewName", named);
                Globals.savePreferences(ctx, "reviewPhone", phoned);

                if (named.equals("")) {
                    showToast("Please enter name.");
                } else if (phoned.equals("") || !Globals.isValidMobile(phoned)) {
                    showToast("Please enter valid phone number");
                } else if (emaild.equals("") || !Globals.emailValidate(emaild)) {
                    showToast("Please enter valid email");
                } else if (reqd.equals("")) {
                    showToast("Please select requested service");
                } else if (dateTime.getText().toString().contains("Select")) {
                    showToast("Please select date");
                } else {
                    // A cancel the server refused leaves action 3 (Delete); Send adds or edits.
                    actionCurrent = statusInt == 1 ? 1 : 2;
                    // Parameter order (name, email, phone, service, info, providers) must match
                    // params[0] to params[5] in doInBackground.
                    new DownloadFilesTask().execute(named, emaild, phoned, reqd, infod, provid);
                }
            }
        });

        // In new mode Clear resets the fields and placeholders. In the other modes it sends a
        // Delete for the loaded appointment.
        clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (statusInt == 1) {
                    name.setText("");
                    email.setText("");
                    phone.setText("");
                    req.setText("");
                    selectReq.setText("Select requested service");
                    info.setText("");
                    providers.setText("");
                    dateTime.setText("Select the date and time");
                } else {
                    actionCurrent = 3;
                    // The delete branch of doInBackground reads no params; it takes the date from
                    // the button and the id from apptObj.
                    new DownloadFilesTask().execute("");
                }

            }
        });

        // get the current date
        c = Calendar.getInstance();
        // Edit mode parses the stored date with the same pattern getDateTimeStr produces. If
        // parsing fails, c keeps the current time.
        if (statusInt == 2) {
            Date curDate = new Date();
            try {
                curDate = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH).parse(apptObj.getApptDate());
                c.setTime(curDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A new request defaults to the same time the next day; a form opened at 3:15 PM shows
        // 03:15 PM on the following date.
        if (statusInt == 1) {
            c.add(Calendar.DATE, 1);
        }

        // A new request or an edit shows the formatted calendar value, so the button text
        // matches c; read-only mode keeps the appointment's own date set above.
        if (statusInt != 3) {
            dateTime.setText(Reservation.getDateTimeStr(c));
        }
        findViewById(R.id.select_date_text).setVisibility(View.VISIBLE);

    }


    /**
     * Short toast on this activity's context; used for the validation messages.
     */
    void showToast(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers three menus. Index 0 to 2 sets Globals.currentMenuId to 1 to 3, hides the free-text
     * field and opens the menu for a SERVICE result.
     */
    void multiServices() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Reservation.this);
        builder.setTitle("Please choose one");
        String[] choices = {"Salon Menu", "Spa Menu",
                "HeadMapping® Color Menu"};

        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int menuID) {
                if (menuID == 0 || menuID == 1 || menuID == 2) {
                    Globals.currentMenuId = menuID + 1;
                    Globals.fromApptorMenu = false;
                    req.setVisibility(View.GONE);
                    Intent staffIntent = new Intent(Reservation.this, Menu.class);
                    startActivityForResult(staffIntent, SERVICE);

                } else if (menuID == 3) {
                    req.setVisibility(View.VISIBLE);
                    req.setHint("Enter other requested service");
                    selectReq.setText("Other");
                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Syncs the picker to c before a managed dialog is shown; it needs mDateTimePicker to have
     * been created by showDateTimeDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        mDateTimePicker.updateDateTime(c);
    }


    /**
     * Only RESULT_OK results are handled; a cancelled picker leaves every field and imageStr
     * unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // Looks for "temp.jpg", the output name selectImage gives the camera, in the
                // external storage root. If it is not found, f stays the directory.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                Bitmap bm = null;
                try {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first pass reads only the bounds. The sample size is the larger
                        // whole-number ratio of image to display size, used only when one ratio
                        // exceeds 1. For example, a 4000x3000 image on a 1080x1920 display gives
                        // widthRatio 3 and heightRatio 1, so scale is 3.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(new FileInputStream(f), null, options);
                        final int width = options.outWidth;
                        final int height = options.outHeight;
                        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        final int heightRatio = height / display.getHeight();
                        final int widthRatio = width / display.getWidth();
                        final int scale = (heightRatio > 1 || widthRatio > 1) ? ((heightRatio > widthRatio) ? heightRatio : widthRatio) : 1;

                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inSampleSize = scale;
                        bm = BitmapFactory.decodeStream(new FileInputStream(f), null, opt);
                        int maxScaleVal = bm.getWidth();
                        int maxHeightVal = bm.getHeight();

                        Matrix m = new Matrix();
                        // Rotates by the file's recorded orientation so the stored image is
                        // upright; createBitmap with the matrix yields a new, rotated bitmap.
                        int orientation = ImageAlbum.getFileOrientation(f.getAbsolutePath());
                        m.postRotate(orientation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, maxScaleVal, maxHeightVal, m, true);
                        bm = rotatedBitmap;


                    } catch (FileNotFoundException e) {
                    }

                    // If the file was missing, bm is still null here. The exception raised while
                    // encoding is caught below, and imageStr keeps its old value.
                    imageStr = BitMapToString(bm);


                } catch (Exception outMemory) {
                    outMemory.printStackTrace();
                }


            } else if (requestCode == SELECT_FILE) {
                // Resolves the gallery Uri to a file path through the MediaStore DATA column, then
                // applies the same two-pass subsampled decode as the camera branch.
                Uri selectedImageUri = data.getData();

                Bitmap bm = null;

                String path = getPath(selectedImageUri, Reservation.this);
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, options);
                    final int width = options.outWidth;
                    final int height = options.outHeight;
                    Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                    final int heightRatio = height / display.getHeight();

                    final int widthRatio = width / display.getWidth();

                    final int scale = (heightRatio > 1 || widthRatio > 1) ? ((heightRatio > widthRatio) ? heightRatio : widthRatio) : 1;

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = scale;
                    bm = BitmapFactory.decodeStream(new FileInputStream(new File(path)), null, opt);
                    int maxScaleVal = bm.getWidth();
                    int maxHeightVal = bm.getHeight();

                    Matrix m = new Matrix();
                    // Orientation for gallery images comes from the Uri's media record instead of
                    // the file path.
                    int orientation = ImageAlbum.getGalleryOrientation(ctx, selectedImageUri);
                    m.postRotate(orientation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, maxScaleVal, maxHeightVal, m, true);
                    bm = rotatedBitmap;

                } catch (FileNotFoundException e) {
                }

                imageStr = BitMapToString(bm);


            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper returns the chosen image's Uri as the result data. It is decoded
                // subsampled to the display size, like the other image paths, then shown in the
                // profile image and sent with the next Add or Edit request.
                try {
                    Uri resultUri = data.getData();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri), null, options);
                    Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    final int heightRatio = options.outHeight / display.getHeight();
                    final int widthRatio = options.outWidth / display.getWidth();
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Ratios below 1 become 0 in integer division, so the outer max keeps the
                    // sample size at least 1 for images smaller than the display.
                    opt.inSampleSize = Math.max(1, Math.max(heightRatio, widthRatio));
                    Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(resultUri), null, opt);
                    // Only the crop result is shown in the profile view; the camera and gallery
                    // branches just set imageStr.
                    profile.setImageBitmap(bm);
                    imageStr = BitMapToString(bm);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQ_CODE_SPEECH_INPUT) {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Writes the first recognition result into whichever field promptSpeechInput
                    // stored in speak.
                    speak.setText(result.get(0));
                }
            } else if (requestCode == PROVIDERS) {

                String itemName = data.getStringExtra("name");
                providers.setText(itemName);

            } else if (requestCode == SERVICE) {

                // The service goes to both req and the button, because Send validates and submits
                // req, not the button label.
                req.setText(data.getStringExtra("requested_service"));
                selectReq.setText(data.getStringExtra("requested_service"));
            }
        }
    }

    /**
     * Queries only the DATA column, moves to the first row and returns its path. managedQuery ties
     * the cursor to this activity's lifecycle.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Compresses losslessly to PNG (the quality value does not affect PNG) and Base64-encodes it
     * with DEFAULT flags, which wrap the output with line breaks.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Formats c as "MM/dd/yyyy hh:mm AM/PM", the same pattern onCreate parses. For example, month
     * index 0, day 7, 13:05 gives "01/07/<year> 01:05 PM".
     */
    static String getDateTimeStr(Calendar c) {

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        String minutestr = String.valueOf(mMinute);
        String daystr = String.valueOf(mDay);
        String monthstr = String.valueOf(mMonth + 1);

        if (monthstr.length() == 1) monthstr = "0" + monthstr;
        if (daystr.length() == 1) daystr = "0" + daystr;

        String date_str = monthstr + "/" + daystr + "/" + mYear;

        // Hours 13 to 23 drop by 12. Hour 12 stays "12" with PM, and hour 0 stays "00" with AM
        // because it is not above 12.
        if (mHour > 12) {
            mHour = mHour - 12;
        }

        int amOrPm = c.get(Calendar.AM_PM);
        String ampmStr = amOrPm == 0 ? "AM" : "PM";

        String houstr = String.valueOf(mHour);

        if (houstr.length() == 1) houstr = "0" + houstr;

        if (minutestr.length() == 1) minutestr = "0" + minutestr;

        String time_str = houstr + ":" + minutestr + " " + ampmStr;


        return date_str + " " + time_str;
    }

    /**
     * Builds a fresh dialog on every click, loaded from c. OK writes the picked value back, Cancel
     * leaves c and the button untouched, and Reset only resets the picker.
     */
    private void showDateTimeDialog() {
        // Create the dialog
        final Dialog mDateTimeDialog = new Dialog(this);
        // Inflate the root layout
        mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
        // Grab widget instance
        mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);

        mDateTimePicker.updateDateTime(c);

        // Apply the picked date and time when the "OK" button is clicked
        mDateTimeDialogView.findViewById(R.id.SetDateTime).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.clearFocus();
                // c is assigned the picker's calendar object itself, and the button text is built
                // from it, so Send submits exactly what is displayed.
                c = mDateTimePicker.mCalendar;
                dateTime.setText(getDateTimeStr(c));
                mDateTimeDialog.dismiss();
            }
        });

        mDateTimeDialogView.findViewById(R.id.CancelDialog).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDateTimeDialog.cancel();
            }
        });

        // Reset Date and Time pickers when the "Reset" button is clicked
        mDateTimeDialogView.findViewById(R.id.ResetDateTime).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDateTimePicker.reset();
            }
        });

        // Setup TimePicker
        mDateTimePicker.setIs24HourView(false);
        // No title on the dialog window
        mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the dialog content view
        mDateTimeDialog.setContentView(mDateTimeDialogView);
        // Display the dialog
        mDateTimeDialog.show();
    }

    /**
     * Selfie starts the camera writing temp.jpg to the external storage root, read back under
     * REQUEST_CAMERA. Our Gallery opens an image chooser answered under SELECT_FILE.
     */
    private void selectImage() {

        final CharSequence[] items = {"Selfie", "Our Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(Reservation.this);
        builder.setTitle("Pick Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by label text, so changing a label here also changes which
                // branch runs.
                if (items[item].equals("Selfie")) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(intent, REQUEST_CAMERA);

                } else if (items[item].equals("Our Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static appointment makes the next launch open as a new request unless the
        // caller sets apptObj again.
        apptObj = null;
    }

    /**
     * Remembers the target field in speak so onActivityResult knows where to put the text. It
     * requests free-form recognition in the device locale and shows a toast if no recognizer
     * activity exists.
     */
    private void promptSpeechInput(EditText editText, String text) {
        speak = editText;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say " + text);

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_mic:
                promptSpeechInput(email, "Email Address");
                break;
            case R.id.info_mic:
                promptSpeechInput(info, "Additional Information");
                break;
            case R.id.name_mic:
                promptSpeechInput(name, "Your Name");
                break;
            case R.id.phone_mic:
                promptSpeechInput(phone, "Phone Number");
                break;
            case R.id.hours:
                // Shows the saved salon hours, or a fallback message when the "hours" preference
                // is empty.
                if (Globals.loadPreferences(ctx, "hours").length() > 0)
                    Utils.showIosAlert((Activity) ctx, "", Globals.loadPreferences(ctx, "hours"));
                else
                    Utils.showIosAlert((Activity) ctx, "", "No salon hours available.");
                break;
            case R.id.req_providers_mic:
                promptSpeechInput(providers, "Requested Service Provider(s)");
                break;
            case R.id.req_service_mic:
                promptSpeechInput(req, "Requested Service");
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, sends the request off the UI thread and maps the reply
     * text to a message dialog.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, String> {

        ProgressDialog pd;
        boolean finishScreen;

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            pd.cancel();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Reservation.this);
            String msg;
            finishScreen = false;
            // Order matters: success words are checked first, so a reply containing both "Updated"
            // and "not" counts as success. An empty reply from a failed delete falls through to
            // the generic error.
            if (result.contains("Inserted") || result.contains("Updated")) {
                finishScreen = true;
                msg = "We will be in touch within 1 business day of receiving your request to confirm your appointment.";
            } else if (result.contains("not") || result.contains("Not")) {
                msg = "Please call us to cancel or change this appointment.";
            } else if (result.contains("Salon Closed")) {
                msg = "Salon Closed. Please select another day";
            } else if (result.contains("cancelled")) {
                finishScreen = true;
                msg = "Your appointment is cancelled";
            } else {
                msg = "Error occured. Please try again.";
            }
            builder1.setCancelable(false);
            builder1.setMessage(msg)
                    .setTitle(Globals.SALON_NAME)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // RESULT_OK is set whenever the reply says Updated or the
                                    // screen is in edit mode, even on a refusal. For example,
                                    // status 2 with "Salon Closed" sets the result but does not
                                    // finish.
                                    if (result.contains("Updated") || statusInt == 2) {
                                        Intent resultIntent = new Intent();
                                        setResult(RESULT_OK, resultIntent);
                                    }
                                    if (finishScreen)
                                        finish();
                                }
                            });
            AlertDialog alert = builder1.create();
            alert.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Reservation.this);
            // Non-cancelable, so the form cannot be changed or resubmitted while the request is
            // running.
            pd.setCancelable(false);
            pd.setMessage("Loading..");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ServerMethod service = new ServerMethod();
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            // A delete sends only the action, date and appointment id. A failed request ("")
            // or a reply with "not" or "Not" is passed on as it is; any other reply is reported
            // as "cancelled".
            if (actionCurrent == 3) {
                list.add(new BasicNameValuePair("action", "Delete"));
                list.add(new BasicNameValuePair("appdate", dateTime.getText().toString()));
                list.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
                String edit = service.cancelAppt(Globals.APPT_ADD, list);
                if (edit.length() == 0 || edit.contains("not") || edit.contains("Not")) {
                    return edit;
                }
                return "cancelled";

            } else {
                // Add or Edit is chosen by statusInt. Add sends an empty "appoinmentId", while
                // Edit sends the appointment's id under "appointment_id".
                if (statusInt == 1) {
                    list.add(new BasicNameValuePair("action", "Add"));
                    list.add(new BasicNameValuePair("appoinmentId", ""));
                } else {
                    list.add(new BasicNameValuePair("action", "Edit"));
                    list.add(new BasicNameValuePair("appointment_id", apptObj.getApptId()));
                }

                // The image goes only with Add or Edit, and only after one was picked in this
                // session.
                if (imageStr != null)
                    list.add(new BasicNameValuePair("image", imageStr));

                list.add(new BasicNameValuePair("name", params[0]));
                list.add(new BasicNameValuePair("email", params[1]));
                list.add(new BasicNameValuePair("phone", params[2]));
                list.add(new BasicNameValuePair("service", params[3]));
                // The date is taken from the button text in the getDateTimeStr format, not from
                // the params.
                list.add(new BasicNameValuePair("appdate", dateTime.getText().toString()));
                list.add(new BasicNameValuePair("info", params[4]));
                list.add(new BasicNameValuePair("user_device_type", "Android"));
                list.add(new BasicNameValuePair("service_providers", params[5]));
                list.add(new BasicNameValuePair("udid", ServerMethod.getUdid()));
                // Add and Edit both post to the same endpoint, and the raw reply goes to
                // onPostExecute for classification.
                return service.addEditAppt(Globals.APPT_ADD, list);
            }
        }

    }

}
