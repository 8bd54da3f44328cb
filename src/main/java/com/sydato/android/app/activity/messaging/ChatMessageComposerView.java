/*
 * A chat input bar made of a text field, a send button and a panel of camera, gallery and location
 * attachment buttons. Picked images are placed inline as "[attachment=N]" tags shown as image
 * spans, and their bitmaps are kept in photoMap. On send, the text is split into text parts and
 * JPEG parts, wrapped in a Message with a push alert entry, and handed to the Listener. Activity
 * and permission results reach the view through an observer that is registered with the host
 * activity in the constructor and removed on detach. The location tracker is created in
 * onFinishInflate and is started and stopped as the view is attached to and detached from its
 * window.
 */
package com.sydato.android.app.activity.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ActivityDelegate;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.util.ColorUtil;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.LocationTracker;
import com.sydato.android.util.LocationUtil;
import com.sydato.android.util.PermissionsUtil;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageComposerView extends LinearLayout implements TextWatcher {
    /**
     * Passed to startActivityForResult and matched again in the observer's onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 111;
    public static final int REQUEST_CODE_CAMERA = 112;

    private EditText messageFieldView;
    private ImageView actionSend;

    private Listener listener;
    private View actionAttachment;
    private View attachmentButtons;
    private View actionAttachmentCamera;
    private View actionAttachmentImage;
    private View actionAttachmentLocation;
    /**
     * Scratch buffer that addImageMessagePart clears and refills on each insert, building the new
     * field text with its image span.
     */
    private SpannableStringBuilder textStringBuilder = new SpannableStringBuilder();
    /**
     * Maps each exact tag string, such as "[attachment=0]", to its bitmap. addImageMessagePart
     * fills it, and sendMessage reads it and clears it after every send.
     */
    private HashMap<String, Bitmap> photoMap = new HashMap<>();
    /**
     * Target file of the latest camera capture request. It is set in attachFromCamera and reset to
     * null on every activity result.
     */
    private Uri cameraFileUri = null;
    private LocationTracker locationTracker = null;
    private AlertDialog sendLocationDialog;

    private final ObservableActivity activity;

    public ChatMessageComposerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast fails with ClassCastException unless the view is inflated inside an
        // ObservableActivity.
        activity = (ObservableActivity) context;
        activity.activityObservable.register(activityObserver);
        cameraFileUri = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // locationTracker is only created in onFinishInflate, so this depends on inflation
        // finishing before the view is attached.
        locationTracker.startLocationTracking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        locationTracker.stopLocationTracking();
        // Undoes the registration made in the constructor, which stops activity and permission
        // results from reaching this view.
        activity.activityObservable.unregister(activityObserver);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Enables and tints the send button when the field has text, and reports typing STARTED or
     * FINISHED. When no listener is set, nothing here runs, including the button update.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            if (s.length() > 0) {
                actionSend.setEnabled(true);
                actionSend.setColorFilter(getResources().getColor(R.color.footer_icon_primary));
                listener.onTyping(LayerTypingIndicatorListener.TypingIndicator.STARTED);
            } else {
                actionSend.setEnabled(false);
                actionSend.setColorFilter(getResources().getColor(R.color.footer_icon_secondary));
                listener.onTyping(LayerTypingIndicatorListener.TypingIndicator.FINISHED);
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageFieldView.getWindowToken(), 0);
        // The cursor is hidden together with the keyboard; showKeyboard makes it visible again.
        messageFieldView.setCursorVisible(false);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageFieldView, InputMethodManager.SHOW_IMPLICIT);
        messageFieldView.setCursorVisible(true);
    }

    /* LISTENERS */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageFieldView = (EditText) findViewById(R.id.messageField);
        messageFieldView.addTextChangedListener(this);
        // Sends only on an Enter key-down event. Editor actions that arrive with a null KeyEvent,
        // or any other key, return false so the default handling still runs.
        messageFieldView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // User hit enter
                if (keyEvent != null
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // sendMessage skips empty text, but the field is cleared either way.
                    sendMessage(messageFieldView.getText().toString());
                    clearInput();
                    handled = true;
                }

                return handled;
            }
        });

        messageFieldView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        actionAttachment = findViewById(R.id.actionAttachment);
        actionAttachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the attachment panel between VISIBLE and GONE.
                attachmentButtons.setVisibility(attachmentButtons.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });

        actionAttachmentCamera = findViewById(R.id.actionAttachmentCamera);
        actionAttachmentCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachFromCamera();
            }
        });

        actionAttachmentImage = findViewById(R.id.actionAttachmentImage);
        actionAttachmentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachFromFile();
            }
        });

        // Built once and reused on every tap of the location button. The positive button sends
        // right away if location permission is already held. Otherwise it requests the permission,
        // and the result handler then sends on grant.
        sendLocationDialog = new AlertDialog.Builder(getContext(), R.style.dialog)
                .setMessage(getContext().getResources().getString(R.string.LOCATION_SEND_ALERT_BODY))
                .setPositiveButton(getContext().getResources().getString(R.string.LOCATION_SEND_ALERT_BUTTON), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (PermissionsUtil.hasLocationPermission(getContext())) {
                            sendLocation();
                        } else {
                            PermissionsUtil.showLocationRequest(activity);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        // The buttons are recoloured in onShow because AlertDialog only creates its buttons once
        // the dialog is shown.
        sendLocationDialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog) {
                sendLocationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.button_flat_text));
                sendLocationDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(R.color.button_flat_text));
            }
        });

        actionAttachmentLocation = findViewById(R.id.actionAttachmentLocation);
        actionAttachmentLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLocationDialog.show();
            }
        });

        actionSend = (ImageView) findViewById(R.id.actionSend);
        // Sets the starting state from the current text; afterTextChanged keeps it in step from
        // then on, but only while a listener is set.
        actionSend.setEnabled(!TextUtils.isEmpty(messageFieldView.getText().toString()));
        actionSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the attachment panel before sending so that it doesn't stay open over the
                // cleared field.
                attachmentButtons.setVisibility(GONE);
                sendMessage(messageFieldView.getText().toString());
                clearInput();
            }
        });

        attachmentButtons = findViewById(R.id.chatAttachmentButtons);
        View buttonLayout = findViewById(R.id.chatAttachmentButtonsLinearLayout);
        // The panel background is the footer colour darkened by 0.02.
        buttonLayout.setBackgroundColor(ColorUtil.darkenColorByAmount(getContext().getResources().getColor(R.color.footer_bgd), 0.02f, true));

        // Created here and started in onAttachedToWindow.
        locationTracker = new LocationTracker(getContext());
        messageFieldView.setHintTextColor(ColorUtil.adjustAlpha(getResources().getColor(R.color.footer_text_main), 0.5f));
    }

    /* ACTIONS */

    private void attachFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Builds a file name of the form IMG_<yyyyMMdd_HHmmss>.jpg inside the app's external
        // pictures directory.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timestamp + ".jpg";
        // The URI is stored before the permission check. onActivityResult later prefers this file
        // whenever it exists.
        cameraFileUri = Uri.fromFile(new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),  imageFileName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);

        // Without permission, a request is shown instead. On grant, onRequestPermissionsResult
        // calls this method again, which builds a fresh file URI.
        if (PermissionsUtil.hasCameraPermission(getContext())) {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            PermissionsUtil.showCameraRequest(activity);
        }
    }

    private void attachFromFile() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser offers ACTION_GET_CONTENT, plus ACTION_PICK from the media store as an extra
        // initial option, with both limited to image MIME types.
        Intent chooserIntent = Intent.createChooser(galleryIntent,
                getContext().getResources().getString(R.string.SELECT_IMAGE));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {pickIntent});

        if (PermissionsUtil.hasReadStoragePermission(getContext())) {
            activity.startActivityForResult(chooserIntent, REQUEST_CODE_GALLERY);
        } else {
            PermissionsUtil.showReadExternalStoragePermission(activity);
        }
    }

    private void sendLocation() {
        // Null until the tracker has a fix; in that case a toast is shown and nothing is sent.
        Location lastKnownLoc = locationTracker.getLastKnownLocation();
        if (lastKnownLoc == null) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.LOCATION_UNKNOWN), Toast.LENGTH_SHORT).show();
        } else {
            // The payload is a small JSON object, for example {"lat":52.5, "lon":13.4}, sent as
            // the bytes of a "location/coordinate" part.
            String s = "{\"lat\":" + lastKnownLoc.getLatitude() + ", " +
                    "\"lon\":" + lastKnownLoc.getLongitude() + "}";

            LayerClient layerClient = LayerClientManager.getInstance(getContext()).getLayerClient();

            // Location Message
            MessagePart locationPart = layerClient.newMessagePart("location/coordinate", s.getBytes());
            Message locationMessage = layerClient.newMessage(Arrays.asList(locationPart));

            // Set Push Notification alert message
            Map<String, String> metaData = new HashMap<>();
            // The push alert combines the sender's display name with an address looked up from the
            // same coordinates.
            metaData.put(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey(),
                            MessagingNotificationBuilder.getFormattedNotificationMessage(
                                getAuthenticatedUserName(getContext()),
                                LocationUtil.getAddressFromLocation(getContext(), lastKnownLoc.getLatitude(), lastKnownLoc.getLongitude())));
            locationMessage.setMetadata(metaData);

            if (listener != null) {
                listener.onMessageSend(locationMessage);
            }

            attachmentButtons.setVisibility(GONE);
        }
    }

    /**
     * Converts the field text into message parts. Example "hi [attachment=0] there" with a stored
     * bitmap: no tag at the start, nextTag is 3, so a text part "hi " is added; the remainder
     * starts with the tag, so a JPEG part is added and the tag is cut off; " there" has no further
     * tag and becomes the last text part, giving three parts in all.
     */
    private void sendMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            LayerClient layerClient = LayerClientManager.getInstance(getContext()).getLayerClient();
            // Creates a List of Message Parts of different MIME types: text and image
            List<MessagePart> messagePartList = new ArrayList<>();

            // Matches "[attachment=" up to the first closing bracket, so the tag itself can never
            // contain "]".
            Pattern patternImage = Pattern.compile("(\\[attachment=[^\\]]*\\])");

            // Set Push Notification alert message
            Map<String, String> metaData = new HashMap<>();
            // The push alert carries the raw text, including any tag strings.
            metaData.put(Message.ReservedMetadataKeys.PushNotificationAlertMessageKey.getKey(),
                        MessagingNotificationBuilder.getFormattedNotificationMessage(
                                getAuthenticatedUserName(getContext()),
                                text));

            while (!TextUtils.isEmpty(text)) {
                // Look for image tag
                Matcher matcherImage = patternImage.matcher(text);

                // check to see if this is an image
                if (matcherImage.lookingAt() && photoMap.get(matcherImage.group(0)) != null) {
                    // Get photo from tag
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap imageBitmap = photoMap.get(matcherImage.group(0));
                    // Every image is re-encoded as JPEG at quality 100, whatever its source
                    // format.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] imageData = stream.toByteArray();

                    MessagePart messagePartImage = layerClient.newMessagePart("image/jpeg", imageData);

                    // Add to message list
                    messagePartList.add(messagePartImage);

                    // Strip off image tag
                    text = text.substring(matcherImage.end());
                    continue;
                }

                // Get text up to next tag
                int nextTag = text.indexOf("[attachment=", 1);

                if (nextTag != -1) {
                    // Create text part
                    String newText = text.substring(0, nextTag);
                    MessagePart messagePartText = layerClient.newMessagePart(newText);

                    // Add to message list
                    messagePartList.add(messagePartText);

                    // Strip off all characters up to next tag
                    text = text.substring(nextTag);
                } else {
                    MessagePart messagePartText = layerClient.newMessagePart(text);
                    messagePartList.add(messagePartText);

                    text = "";
                }
            }

            // The part list is copied to an array and wrapped again as a list for newMessage.
            Message message = layerClient.newMessage(Arrays.asList(messagePartList.toArray(new MessagePart[messagePartList.size()])));
            message.setMetadata(metaData);

            if (listener != null) {
                listener.onMessageSend(message);
            }

            // clear map
            photoMap.clear();

            hideKeyboard();
        }
    }

    private String getAuthenticatedUserName(Context context) {
        CurrentUser user = CurrentUserState.getInstance(context).getData();
        if (user != null) {
            // The null check reads user state through the passed context, while the name
            // formatting uses the view's own context.
            return LocaleUtil.getName(getContext(), user.getFirstName(), user.getLastName());
        } else {
            return context.getString(R.string.UNKNOWN);
        }
    }

    private void clearInput() {
        messageFieldView.getEditableText().clear();
    }

    private final ActivityDelegate activityObserver = new ActivityDelegate.Observer() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // The attachment panel is closed on every result, including results not meant for this
            // view.
            attachmentButtons.setVisibility(GONE);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Process results from image capture or gallery
                    switch (requestCode) {
                        case REQUEST_CODE_GALLERY:
                        case REQUEST_CODE_CAMERA:
                            Uri selectedImage = null;

                            File cameraFile = null;
                            if (cameraFileUri != null) {
                                cameraFile = new File(cameraFileUri.getPath());
                            }

                            // The camera file wins whenever it exists, whatever the request code.
                            // Otherwise the URI returned in data is used, and with neither,
                            // nothing is inserted.
                            if (cameraFile != null && cameraFile.exists()) {
                                selectedImage = cameraFileUri;
                            } else if (data != null) {
                                selectedImage = data.getData();
                            }

                            // photo is selected
                            if (selectedImage != null) {
                                addImageMessagePart(selectedImage);
                            }
                            // Cleared on every path so that a later result can't pick up an old
                            // camera file.
                            cameraFileUri = null;
                            break;
                        default:
                            cameraFileUri = null;
                    }
                    break;
                default:
                    cameraFileUri = null;
            }
            return super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // 20: location, 10: camera, 30: storage
            if (requestCode == PermissionsUtil.REQUEST_CODE_LOCATION) {
                final boolean requestedPermissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);
                if (requestedPermissionGranted) {
                    // Tracking is started before sending; sendLocation still shows a toast if no
                    // location is known yet.
                    locationTracker.startLocationTracking();
                    sendLocation();
                } else {
                    //show permission dialog
                    final String appName = getResources().getString(R.string.app_name);
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.LOCATION_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.LOCATION_SHARE_PERMISSION_MESSAGE, appName))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionsUtil.displayPermissionScreen(getContext());
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, null)
                            .show();
                }
            } else if (requestCode == PermissionsUtil.REQUEST_CODE_CAMERA) {
                final boolean requestedPermissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);
                if (requestedPermissionGranted) {
                    attachFromCamera();
                } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.CAMERA_PERMISSION_TITLE))
                        .setMessage(getResources().getString(R.string.CAMERA_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                        .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionsUtil.displayPermissionScreen(getContext());
                            }
                        })
                        .setNegativeButton(R.string.DENY_PERMISSION, null)
                        .show();
                }
            } else if (requestCode == PermissionsUtil.READ_CODE_EXTERNAL_STORAGE) {
                final boolean requestedPermissionGranted = PermissionsUtil.requestedPermissionGranted(grantResults);
                if (requestedPermissionGranted) {
                    attachFromFile();
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(getResources().getString(R.string.STORAGE_PERMISSION_TITLE))
                            .setMessage(getResources().getString(R.string.STORAGE_PERMISSION_MESSAGE, getResources().getString(R.string.app_name)))
                            .setPositiveButton(R.string.ALLOW_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionsUtil.displayPermissionScreen(getContext());
                                }
                            })
                            .setNegativeButton(R.string.DENY_PERMISSION, null)
                            .show();
                }
            }
        }
    };

    // MessageParts

    private void addImageMessagePart(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            // If loading fails, the exception is printed, bitmap stays null, and the field is left
            // unchanged.
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            Drawable imageDrawable = new BitmapDrawable(getContext().getResources(), bitmap);

            // Need to resize if it's wider than the text field.
            if (bitmap.getWidth() > messageFieldView.getMeasuredWidth()) {
                int scaledHeight = messageFieldView.getMeasuredWidth() * bitmap.getHeight() / bitmap.getWidth();
                imageDrawable.setBounds(0, 0, messageFieldView.getMeasuredWidth(), scaledHeight);
            } else {
                imageDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }

            ImageSpan imageSpan = new ImageSpan(imageDrawable);

            // Will hold the image and the surrounding text
            textStringBuilder.clear();
            textStringBuilder.append(messageFieldView.getText());

            // Append tag to image
            // [attachment=2]
            String tag = String.format("[attachment=%d]", photoMap.size());
            int start = messageFieldView.getSelectionStart();

            // Replaces the current selection with the tag, or inserts it at the cursor when the
            // selection is empty. The span then covers exactly the tag's characters, so the tag is
            // drawn as the image.
            textStringBuilder.replace(messageFieldView.getSelectionStart(), messageFieldView.getSelectionEnd(), tag);

            textStringBuilder.setSpan(imageSpan, start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Setting the text fires afterTextChanged, which enables the send button once the
            // field has content.
            messageFieldView.setText(textStringBuilder);

            // The key is the exact tag string that sendMessage later looks up with the regex
            // match.
            photoMap.put(tag, bitmap);
        }
    }

    /**
     * Receives typing state changes from afterTextChanged and every finished Message, whether
     * text, image or location.
     */
    public interface Listener {
        void onTyping(LayerTypingIndicatorListener.TypingIndicator type);
        void onMessageSend(Message message);
    }
}
