/*
 * Checks that LegalInfoPresenter downloads a legal PDF from the backend and passes the saved File
 * to the view's onShowPdf. The file's bytes are compared in full with the backend's resource on
 * disk, so a truncated or altered download fails the test.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertArrayEquals;

import com.zennelio.utils.FileUtils;
import com.zennelio.view.LegalInfoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LegalInfoPresenterTest {

    /** A legal document is downloaded whole into Downloads and then shown. */
    @Test
    public void downloadsTheDocumentAndShowsIt() throws Exception {
        Backend.start();
        Backend.View<LegalInfoContract.View> view = new Backend.View<>(LegalInfoContract.View.class);
        LegalInfoPresenter presenter = new LegalInfoPresenter(new FileUtils());
        presenter.setView(view.view);

        presenter.onDownloadPdf("https://api.shop.example/medias/aviso-legal.pdf");
        view.await("onShowPdf");

        File shown = (File) view.args("onShowPdf")[0];
        // The resource path is resolved against the test's working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/host/resources/shop/medias/aviso-legal.pdf")),
                Files.readAllBytes(shown.toPath()));
    }
}
