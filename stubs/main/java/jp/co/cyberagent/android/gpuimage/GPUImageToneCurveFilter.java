// Stand-in for GPUImage's GPUImageToneCurveFilter: OpenGL cannot run under Robolectric, so this
// filter changes nothing; the curve file is not parsed.
package jp.co.cyberagent.android.gpuimage;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    // The stream is only closed, so the caller's resource is not leaked.
    public void setFromCurveFileInputStream(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (IOException ignored) {
            // Nothing was read from it, so there is nothing to report.
        }
    }
}
