/*
 * Drives the help-center flow on a signed-in main screen under Robolectric. A button opens a list
 * of sections, tapping a section lists its articles, and tapping an article loads its HTML into a
 * WebView. Before checking the action-bar title and row texts, each step waits for rows or loaded
 * data and for any dialog to close. The second test checks that a category id supplied by the API
 * server changes the sections, and that the default sections return once that server is stopped.
 */
package com.mivivio.support.controller.content.main;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.awaitNoDialog;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.awaitRows;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.row;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.signInAndOpenSupport;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.text;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.title;
import static com.mivivio.support.controller.content.main.SupportFragmentTest.top;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import com.mivivio.support.R;
import com.mivivio.support.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help center behind "Artículos de ayuda": category, section, article. */
@RunWith(RobolectricTestRunner.class)
public class SupportCategoryFragmentTest {

    /**
     * The second test reaches this rule's server as api.server, first writing into its data and
     * later stopping it.
     */
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Test
    public void helpCenterLeadsFromSectionsToAnArticleWithItsAttachmentLinks() {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        top(main).findViewById(R.id.relatedArticlesB).performClick();
        // Waiting for at least one row only shows that loading finished; the exact count of three
        // is asserted afterwards.
        ListView sections = awaitRows(main, R.id.articleLV, 1);
        awaitNoDialog();
        assertEquals("Artículos de ayuda", title(main));
        assertEquals(3, sections.getAdapter().getCount());
        assertEquals("Primeros pasos", text(row(sections, 0), R.id.nameTV));
        assertEquals("Solución de problemas", text(row(sections, 2), R.id.nameTV));

        // The same index 0 serves as the row view and the position, so the first section is
        // opened.
        sections.performItemClick(row(sections, 0), 0, 0);
        ListView articles = awaitRows(main, R.id.articleLV, 1);
        awaitNoDialog();
        assertEquals("Primeros pasos", title(main));
        assertEquals(3, articles.getAdapter().getCount());
        assertEquals("Cómo encender y configurar tu tableta", text(row(articles, 0), R.id.nameTV));

        articles.performItemClick(row(articles, 0), 0, 0);
        WebView page = top(main).findViewById(R.id.articleWV);
        // The article is taken as loaded once the WebView shadow has recorded a loadData call.
        await(() -> shadowOf(page).getLastLoadData() != null);
        awaitNoDialog();
        assertEquals("Cómo encender y configurar tu tableta", title(main));
        assertEquals("base64", shadowOf(page).getLastLoadData().encoding); // keeps what follows '#'
        // Decoding the base64 payload back to UTF-8 text lets the HTML be searched; passing the
        // whole HTML as the assertion message shows it when a check fails.
        String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), UTF_8);
        assertTrue(html, html.contains("<div><p>Mantén pulsado el botón de encendido"));
        assertTrue(html, html.contains("color: #1E88E5;"));
        // The attachment link text is the file name, followed by its size in a span.
        assertTrue(html, html.contains("href='https://soporte.mivivio.example/attachments/360000512301/guia-inicio-rapido.pdf'>guia-inicio-rapido.pdf</a> <span>(1800 KB)</span>"));
    }

    @Test
    public void categoryComesFromTheApiAndDefaultsToTablets() throws Exception {
        MainActivity main = signInAndOpenSupport("lucia.garcia@correo.example", "lucia2024");
        // The category is written before the button press, so the following section request sees
        // it and two sections come back instead of three.
        api.server.data.put("zendesk_category", 360000152201L);
        top(main).findViewById(R.id.relatedArticlesB).performClick();
        ListView sections = awaitRows(main, R.id.articleLV, 1);
        assertEquals(2, sections.getAdapter().getCount());
        assertEquals("Tu cuenta", text(row(sections, 0), R.id.nameTV));

        // Going back returns to the support tab so the button can be pressed again.
        main.onBackPressed();
        // With the server stopped the category lookup cannot succeed, and the first section is
        // again the one from the default list.
        api.server.stop();
        top(main).findViewById(R.id.relatedArticlesB).performClick();
        sections = awaitRows(main, R.id.articleLV, 1);
        assertEquals("Primeros pasos", text(row(sections, 0), R.id.nameTV));
    }
}
