/*
 * Builds the main menu screen. It reads the beneficiary from the launching intent, picks English
 * or Arabic from the saved "lang" preference and fills a two-column RecyclerView with one card per
 * menu entry. The three arrays are read with the same index, so card i gets TITLES[i] or
 * TITLES_AR[i] and THUMBNAILS[i]. MenuAlbumsAdapter receives the cards together with ben and lang.
 */
package omega.weja.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import omega.weja.com.customAdapter.MenuAlbumsAdapter;
import omega.weja.com.entities.beneficiary;

/**
 * Main menu, opened after sign-in with the beneficiary in "ben": a two-column grid of cards in the
 * order MenuAlbumsAdapter's positions expect.
 */
public class Menu extends AppCompatActivity {
    /**
     * Handed to MenuAlbumsAdapter unchanged; this class never reads it.
     */
    beneficiary ben;
    Integer lang;

    // network, approvals, my data, dependents, claims, chat, rating, contact us, logout, language;
    // the titles are the screens' own
    static final String[] TITLES = {"Network Search", "Approvals", "My Profile", "Dependents", "History",
            "Chat", "Application Rating", "Contact Us", "Logout", "عربى"};
    /**
     * TITLES_AR and THUMBNAILS must keep the same length and order as TITLES, because the loop
     * indexes all of them with one i. If THUMBNAILS were shorter than the titles, building the
     * cards would throw ArrayIndexOutOfBoundsException.
     */
    static final String[] TITLES_AR = {"بحث الشبكة الطبية", "الموافقات الطبية", "الملف الشخصى", "التابعين", "الإستهلاكات",
            "المحادثة", "تقييم البرنامج", "إتصل بنا", "خروج", "English"};
    static final int[] THUMBNAILS = {R.drawable.menu_network, R.drawable.menu_approvals, R.drawable.menu_my_data,
            R.drawable.menu_dependents, R.drawable.menu_claims, R.drawable.menu_chat, R.drawable.menu_rating,
            R.drawable.menu_contact, R.drawable.menu_logout, R.drawable.menu_language};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ben = (beneficiary) getIntent().getSerializableExtra("ben");

        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        String language = prefs.getString("lang", null);
        // A missing or empty preference falls back to English (lang 1), and any stored value other
        // than "1" selects Arabic.
        if (TextUtils.isEmpty(language) || language.equals("1")) {
            lang = 1;
            setTitle("Main Menu");
        } else {
            lang = 2;
            setTitle("القائمة الرئيسية");
        }
        setContentView(R.layout.activity_menu);

        String[] titles = lang == 1 ? TITLES : TITLES_AR;
        List<MenuAlbumItem> albumList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Every card gets an empty subtitle.
            albumList.add(new MenuAlbumItem(titles[i], "", THUMBNAILS[i]));
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // With two columns, the ten cards fill five rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new MenuAlbumsAdapter(this, albumList, ben, lang));
    }
}
