/*
 * Activity that fetches class sections from a server, shows them as a checkable list, and opens
 * student_det with the sections the user ticked. onCreate wires the views and starts a getd task,
 * and a swipe-to-refresh starts another. getd posts to one of two get_section endpoints and turns
 * the returned JSON array into students_info_list rows in ph_cat_list. That list is shared by the
 * adapter, the select-all box, row clicks and the send button, so any selection change made
 * through one of them is seen by the others. The send button reads that selection when it is
 * pressed.
 */
package hari.app.apex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class group_sms_multi extends AppCompatActivity
{

    Intent intent;
    Context context;
    Dialog dialog;
    String district;
    SearchView search;
    SearchView search_a;
    SearchView suggest_search;
    AutoCompleteTextView autoCompleteTextView;
    LinearLayout hlist,phdetl;
    List<String> hid;
    /**
     * Rows currently shown. The adapter gets this same list object, so flipping a row's selected
     * flag here changes what the list draws after invalidateViews.
     */
    List ph_cat_list =new ArrayList();
    students_info_array_adapter adapter;
    students_info_list sa;
    ListView ph_listview;
    LayoutInflater infalInflater;
    int type;
    PopupWindow pw;
    int cid;
    String[] suggession;
    String search_query;
    String search_i = "";
    Button send;
    CheckBox select_all;
    String district_str ="";
    ArrayList<List<String>> phdet = new ArrayList<List<String>>();
    InputMethodManager imm;
    View temp_v;
    View view;
    int stype;
    String message_str ="";
    /**
     * Bracketed, comma-separated list of getPhno values for the selected rows. It is rebuilt from
     * "[" on every send click.
     */
    String phlist = "[";
    int selected_stud_count =0;
    ArrayList<String> checked_phone_list = new ArrayList<>();

    private String TAG = getClass().getSimpleName();
    private ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_groupsms);
        intent = getIntent();
        context = this;
        ph_listview = findViewById(R.id.hlist);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        type = getIntent().getIntExtra("type", 1);
        cid = getIntent().getIntExtra("cid",2);

        getSupportActionBar().setTitle("Select the class(s)");

        swipeLayout = findViewById(R.id.sc);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_theme)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.statusbartheme));
            window.setStatusBarColor(getResources().getColor(R.color.statusbartheme));
        }


        // A refresh reloads the whole list, and getd clears ph_cat_list first, so all selections
        // are lost.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stype = 0;
                new getd(getApplicationContext()).execute("");
            }
        });
        hid = new ArrayList<>();
        progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");// Setting Message
        progress.setIndeterminate(false);
        progress.setCancelable(true);
        ph_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // The first int argument is the index of the first visible row.
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull-to-refresh only while the list is scrolled to the top
                if (i == 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
            }
        });
        infalInflater = LayoutInflater.from(this);

        // The spinner is switched on here and only switched off in getd.onPostExecute, whatever
        // result the task returns.
        try {
            swipeLayout.setRefreshing(true);
            stype = 0;
            new getd(getApplicationContext()).execute("");
        }
        catch (Exception e)
        {

        }
        send = findViewById(R.id.send);
        // Builds phlist from the selected rows in list order. For example, if rows 0 and 2 of
        // three are selected with values 5 and 7, the result is "[5,7]". If rows 0 and 1 of three
        // are selected, the loop leaves "[5,6," and the endsWith step strips the trailing comma
        // before "]" is added.
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                selected_stud_count =0;
                phlist = "[";
                for (int i = 0;i< ph_cat_list.size();i++)
                {
                    students_info_list students_list = (students_info_list) ph_cat_list.get(i);
                    if (students_list.isSelected())
                    {
                        if (i != ph_cat_list.size() - 1)
                        {
                            phlist = phlist + students_list.getPhno() + ",";
                        } else {
                            phlist = phlist + students_list.getPhno();
                        }
                        selected_stud_count++;


                    }

                }
                // Drop the trailing separator, if any
                phlist = phlist.endsWith(",") ? phlist.substring(0, phlist.length() - 1) : phlist;
                phlist = phlist+"]";
                // With nothing selected, phlist is "[]" and a toast is shown instead of starting
                // student_det.
                if (selected_stud_count==0)
                {
                    Toast.makeText(getApplicationContext(), "No item(s) selected", Toast.LENGTH_LONG).show();
                }
                else {
                    Log.e("phlist----> ",phlist+"");
                    Intent intent1 = new Intent(getApplicationContext(),student_det.class);
                    // student_det receives the marker "multi", the count as a string, the
                    // bracketed list and the caller's "lang" extra, which is passed through
                    // unchanged.
                    intent1.putExtra("classes","multi");
                    intent1.putExtra("class_count",selected_stud_count+"");
                    intent1.putExtra("classesID", phlist);
                    intent1.putExtra("lang",getIntent().getStringExtra("lang"));
                    startActivity(intent1);
                }
            }
        });
        // Tapping a row only clears that row's selection and never sets it.
        ph_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View v, int i, long l) {
                students_info_list students_list1 = (students_info_list) ph_cat_list.get(i);
                students_list1.setSelected(false);
                ph_listview.invalidateViews();

            }
        });

        select_all = findViewById(R.id.all_select);
        // Sets every row to the box's new state, then redraws once after the loop.
        select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0;i<ph_cat_list.size();i++)
                {
                    students_info_list students_list1 = (students_info_list) ph_cat_list.get(i);
                    if (isChecked)
                    {
                        students_list1.setSelected(true);
                    }
                    else {
                        students_list1.setSelected(false);
                    }
                }
                ph_listview.invalidateViews();
            }
        });
    }


    /**
     * Background loader for the section list. It returns the response body on HTTP 200,
     * "unsuccessful" for any other status, and "exception" on URL, protocol or I/O errors. Neither
     * of those two markers parses as a JSON array, so in those cases onPostExecute shows the parse
     * error as a toast and leaves the list empty.
     */
    class getd extends AsyncTask<String,String,String>
    {
        String g;
        Context ccc;
        JSONObject c;
        ArrayList<String> ch = new ArrayList<>();
        ImageButton call,message;
        ImageView image;
        TextView name,phno,place1,place2;
        getd(Context context)
        {
            ccc=context;
        }
        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            URL url = null;
            HttpURLConnection con = null;

            try {
                // The endpoint depends on the stored user type. Only the exact string "Admin"
                // selects the admin path; a missing key defaults to empty and falls to the data
                // path.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("logg_pref", Context.MODE_PRIVATE);
                final String u_type = sp.getString("u_type", "");
                if (u_type.equals("Admin")) {
                    url = new URL(path.url + "prisma/index.php/admin/get_section");
                } else {
                    url = new URL(path.url + "prisma/index.php/data/get_section");
                }

                con = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds: 15 s to read and 10 s to connect. Hitting
                // either raises an IOException and gives "exception".
                con.setReadTimeout(READ_TIMEOUT);
                con.setConnectTimeout(CONNECTION_TIMEOUT);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                // The request body is a form-encoded query built by Uri.Builder and written as
                // UTF-8.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("", "");
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);


                Log.e(TAG, "++++++++++++++++++ ");
                Log.e(TAG, "url " + url);
                Log.e(TAG, "paraa " + query);
                Log.e(TAG, "++++++++++++++++++ ");

                // The writer and stream are closed before connect, and getResponseCode then sends
                // the request and waits for the status.
                writer.flush();
                writer.close();
                os.close();
                con.connect();

                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    Log.e(TAG,"HTTP OKKKKKKK--"+responseCode);
                    InputStream input = con.getInputStream();
                    // The body is decoded as ISO-8859-1, and lines are joined without separators,
                    // which still leaves valid JSON text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input,"iso-8859-1"));
                    StringBuilder result_builder = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null)
                    {
                        result_builder.append(line);
                    }
                    reader.close();
                    input.close();
                    return result_builder.toString();
                }
                else
                {
                    Log.e(TAG, "Http NOT ok -- " + responseCode);
                    result = "unsuccessful";
                }

            } catch (MalformedURLException e) {
                result = "exception";
                e.printStackTrace();
            } catch (ProtocolException e) {
                result = "exception";
                e.printStackTrace();
            } catch (IOException e) {
                result = "exception";
                e.printStackTrace();
            } finally {
                if (con != null)
                {
                    con.disconnect();
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            Log.e("t-det-getd--->",s);
            // The list and adapter are cleared before parsing, so a failed parse leaves an empty
            // list rather than stale rows.
            ph_cat_list.clear();
            ph_listview.setAdapter(null);
            swipeLayout.setRefreshing(false);
            try {
                JSONArray data = new JSONArray(s);
                for (int i =0;i<data.length();i++)
                {
                    // Each element needs classesID, classes, sectionID and section. A missing key,
                    // or a sectionID that getInt cannot read as a number, throws JSONException.
                    // That skips the adapter setup below, so the list stays blank and the error
                    // appears as a toast.
                    c = data.getJSONObject(i);
                    List<String> list = new ArrayList<String>();
                    String classesid = c.getString("classesID");
                    String classes = c.getString("classes");
                    String sectionid = c.getString("sectionID");
                    String section = c.getString("section");
                    // The label joins class and section with a space, e.g. "10 A".
                    String txt_data = classes+" "+section;
                    int pos  = c.getInt("sectionID");
                    sa = new students_info_list(txt_data,sectionid,pos);
                    ph_cat_list.add(sa);
                    list.add(0,c.getString("sectionID"));
                    list.add(1,c.getString("sectionID"));
                    phdet.add(i,list);
                    ch.add(i,c.getString("sectionID"));
                }
                // getStudent_info_list returns ph_cat_list itself, so the adapter is handed the
                // same list twice.
                adapter = new students_info_array_adapter(getApplicationContext(),R.layout.group_sms_multi_inflate,ph_cat_list,getStudent_info_list());
                ph_listview.setAdapter(adapter);
                ph_listview.setEnabled(true);
                // An empty array still gets the row adapter first, which is then replaced by a
                // single disabled "Result not found" row.
                if (data.length()<=0)
                {
                    ArrayAdapter ad = new ArrayAdapter(getApplicationContext(),R.layout.no_result_found,new String[]{"Result not found"});
                    ph_listview.setAdapter(ad);
                    ph_listview.setEnabled(false);
                }
            } catch (JSONException e) {
                Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
            }
            if (s.equals("[]"))
            {
                view = infalInflater.inflate(R.layout.no_result_found_inflate,null);

            }

            progress.dismiss();
            // Every loaded row starts unselected, whether or not the select-all box is checked.
            for (int i = 0;i<ph_cat_list.size();i++)
            {
                students_info_list student_list1 = (students_info_list) ph_cat_list.get(i);
                student_list1.setSelected(false);
            }
        }
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    private List<students_info_list> getStudent_info_list()
    {
        return ph_cat_list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    private ProgressDialog pdLoading;
    SwipeRefreshLayout swipeLayout;
    LinearLayout advance_search;
    /**
     * Its url field is the prefix that both get_section paths are appended to.
     */
    private static final phppath path = new phppath();

    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;

    /**
     * Scales the red, green and blue channels by factor, rounds each, and caps it at 255, leaving
     * alpha unchanged. For example, red 200 becomes 300 with factor 1.5 and is capped at 255, or
     * becomes 100 with factor 0.5.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }
}
