/*
 * Binds a list of call history entries to list rows, showing for each row the other party's name
 * or number, a circular contact photo, the cost prefixed with "$", the duration, a 12-hour time
 * and a date header. getView picks the other party by comparing the entry's numbers with the saved
 * username. It then looks up name and photo through ContactUtil, caching both per number in maps
 * that live as long as the adapter. A date header appears only on the first row of each day, found
 * by comparing a row's formatted date with the previous row's, so records must be ordered by day
 * for headers to group correctly.
 */
package com.elvalio.itelmobiledialer.did;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.util.ContactUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DidCallHistoryAdapter extends BaseAdapter  {

    private String logTag = "DIDCallHistoryAdapter";
    /**
     * The list passed to the constructor is used as given; getItem, getView and needsDateHeader
     * all index into it by position.
     */
    private ArrayList<CallHistoryEntry> callRecords;
    /**
     * Keyed by phone number; a lookup result is stored even when no name was found, so the same
     * number is not looked up again.
     */
    private HashMap<String, String> contactNames;
    /**
     * Keyed by phone number; holds the uncropped photo, including a missing result, so each number
     * hits ContactUtil only once.
     */
    private HashMap<String, Bitmap> contactImages;
    private Context context;
    /**
     * Read once at construction and empty when no username is saved; in that case every entry's
     * from number is treated as the other party unless it is itself empty.
     */
    private String userNumber;
    
    public DidCallHistoryAdapter(ArrayList<CallHistoryEntry> callRecords,
                                 Context context) {
        super();
        this.callRecords = callRecords;
        this.context = context;
        contactNames = new HashMap<String, String>();
        contactImages = new HashMap<String, Bitmap>();


        SharedPreferences savedCredentials = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        userNumber = savedCredentials.getString("username", "");
    }

    /**
     * True for the first row, otherwise only when this row's header text differs from the previous
     * record's; records whose date fails to parse all give empty text, so consecutive ones share a
     * single empty header.
     */
    private boolean needsDateHeader(String dateString, int index) {
        if (index == 0) return true;
        String previousDate = formatDateHeader(callRecords.get(index - 1).getConnectTime());
        return !dateString.equals(previousDate);
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string into "dd MMM yyyy" header text; an unparsable
     * string yields the empty string instead of throwing.
     */
    private String formatDateHeader(String dateTimeString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat headerFormatter = new SimpleDateFormat("dd MMM yyyy");
        String output = "";
        try {
            Date date = formatter.parse(dateTimeString);
            output = headerFormatter.format(date);
        } catch (ParseException e) {

        }
        return output;
    }

    /**
     * Returns the cached or freshly looked-up photo, or the bundled person icon when there is
     * none; only the source photo is cached, so the circular crop is redone on every call.
     */
    private Bitmap loadContactImage(String number) {
        Bitmap image;
        if (!contactImages.containsKey(number)) {
            image = ContactUtil.getContactPhoto(context, number);
            contactImages.put(number, image);
        } else {
            image = contactImages.get(number);
        }

        if (image == null) {
            image = BitmapFactory.decodeResource(context.getResources(), R.drawable.person_icon_large);
            return cropToCircle(image);
        }
        return cropToCircle(image);
    }

    /**
     * The argument is the phone number used as key; whatever ContactUtil returned for it is cached
     * and returned, and getView falls back to the number when that is null or empty.
     */
    private String loadContactName(String name) {
        if (!contactNames.containsKey(name)) {
            String displayName = ContactUtil.getContactName(context, name);
            contactNames.put(name, displayName);
            name = displayName;
        } else {
            name = contactNames.get(name);
        }
        return name;
    }

    /**
     * Builds a 12-hour time ending in "am"/"pm", e.g. 14:07 gives "02:07pm"; Calendar.HOUR gives 0
     * for noon and midnight, which read "12:".
     */
    private String formatCallTime(String dateTimeString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date date = formatter.parse(dateTimeString);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            String hour = String.valueOf(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
            String minute = String.valueOf(cal.get(Calendar.MINUTE));
            // Pads single digits so that 9:05 becomes "09" and "05".
            hour = hour.length() < 2 ? "0" + hour : hour;
            minute = cal.get(Calendar.MINUTE) < 10 ? "0" + String.valueOf(cal.get(Calendar.MINUTE)) : minute;
            String meridian = cal.get(Calendar.AM_PM) == Calendar.PM ? "pm" : "am";
            result = hour + ":" + minute + meridian;

        } catch (ParseException e) {

            return result;
        }
        return result;
    }

    @Override
    public int getCount() {
        return callRecords.size();
    }

    @Override
    public CallHistoryEntry getItem(int position) {
        return callRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallHistoryViewHolder viewHolder;
        // New rows are inflated and given a holder; recycled rows reuse the holder stored in their
        // tag by createViewHolder.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.did_call_history_item, null);
            viewHolder = createViewHolder(convertView);
        } else {
            viewHolder = (CallHistoryViewHolder) convertView.getTag();
        }

        CallHistoryEntry record = callRecords.get(position);

        // The other party's number, used as the key for both name and photo lookups.
        String contactNumber = getOtherPartyNumber(record);

        String contactName = loadContactName(contactNumber);
        // Shows the raw number when no contact name was found.
        if (contactName == null || contactName.equals("")) {
            viewHolder.contactName.setText(contactNumber);
        } else {
            viewHolder.contactName.setText(contactName);
        }
        viewHolder.cost.setText("$" + record.getAmount());
        String connectTime = record.getConnectTime();

        // Replaced further down by the formatted time span; a time that fails to parse leaves this
        // view blank.
        viewHolder.connectTime.setText(connectTime);
        String formattedDuration = formatDuration(record.getDuration());
        viewHolder.duration.setText(formattedDuration);
        viewHolder.contactImage.setImageBitmap(loadContactImage(contactNumber));

        // Both branches set visibility and text, because a recycled row may still carry the header
        // from its earlier position.
        String dateString = formatDateHeader(record.getConnectTime());
        if (needsDateHeader(dateString, position)) {
            viewHolder.dateHeader.setVisibility(View.VISIBLE);
            viewHolder.dateHeader.setText(dateString);
        } else {
            viewHolder.dateHeader.setVisibility(View.GONE);
            viewHolder.dateHeader.setText("");
        }

        // Colour the trailing "am"/"pm" suffix
        String time = formatCallTime(record.getConnectTime());
        Spannable spannable = new SpannableString(time);
        // Spans the last two characters; an empty time from a failed parse gets no span.
        if (!time.isEmpty()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#d45600")), time.length()-2, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.connectTime.setText(spannable);

        // Parses the connect time only to write a debug log entry; a parse failure is ignored and
        // does not affect the row.
        DateFormat connectFormat = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
        try {
            Date connectDate = connectFormat.parse(connectTime);
            Log.d(logTag, "getView: " + connectDate.getYear());
        } catch (ParseException e) { }
        return convertView;
    }

    /**
     * Looks each child view up once and stores the holder as the row's tag, so recycled rows skip
     * findViewById.
     */
    private CallHistoryViewHolder createViewHolder(View v) {
        CallHistoryViewHolder holder = new CallHistoryViewHolder();
        holder.contactName = v.findViewById(R.id.contact_name);
        holder.contactImage = v.findViewById(R.id.contact_image);
        holder.duration = v.findViewById(R.id.duration);
        holder.connectTime = v.findViewById(R.id.connect_time);
        holder.cost = v.findViewById(R.id.cost);
        holder.dateHeader = v.findViewById(R.id.date_header);
        v.setTag(holder);
        return holder;
    }

    /**
     * Turns a seconds string into text: 45 gives "45s" and 125 gives "2m 5s"; minutes are not
     * split into hours, and a non-numeric value gives the empty string.
     */
    private String formatDuration(String duration) {
        String formattedDuration = "";
        int totalSeconds = 0;
        try {
            totalSeconds = Integer.parseInt(duration);
            if (totalSeconds < 60) {
                formattedDuration = totalSeconds + "s";
            } else {
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                formattedDuration = minutes + "m " + seconds + "s";
            }
        } catch (NumberFormatException e) {
            formattedDuration = "";
        }
        return formattedDuration;
    }

    // Shows the party of the call that is not the current user
    private String getOtherPartyNumber(CallHistoryEntry record) {
        String otherNumber;
        if (!record.getFromNumber().equals(userNumber)) {
            otherNumber = record.getFromNumber();
        } else {
            otherNumber = record.getToNumber();
        }
        return otherNumber;
    }

    /**
     * Cuts the centred square of side min(width, height) and paints it as a disc of that diameter;
     * e.g. 200x100 is cropped from x 50, y 0 to 100x100 and drawn as a circle of radius 50 at (50,
     * 50). The output keeps the input's config, and only the disc is painted.
     */
    private Bitmap cropToCircle(Bitmap input) {
        Bitmap square =
                Bitmap.createBitmap(
                        input,
                        ((input.getWidth() - Math.min(input.getWidth(), input.getHeight())) / 2),
                        ((input.getHeight() - Math.min(input.getWidth(), input.getHeight())) / 2),
                        Math.min(input.getWidth(), input.getHeight()),
                        Math.min(input.getWidth(), input.getHeight()));
        Bitmap output = Bitmap.createBitmap(Math.min(input.getWidth(), input.getHeight()),
                Math.min(input.getWidth(), input.getHeight()), input.getConfig());
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawCircle((Math.min(input.getWidth(), input.getHeight())) / 2f,
                (Math.min(input.getWidth(), input.getHeight())) / 2f,
                (Math.min(input.getWidth(), input.getHeight())) / 2f, paint);
        return output;
    }

    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    private static class CallHistoryViewHolder {
        public ImageView contactImage;
        public TextView contactName;
        public TextView duration;
        public TextView connectTime;
        public TextView cost;
        public TextView dateHeader;
    }
}
