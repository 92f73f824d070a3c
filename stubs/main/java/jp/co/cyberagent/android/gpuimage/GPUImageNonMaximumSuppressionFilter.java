// Stand-in for GPUImage's GPUImageNonMaximumSuppressionFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNonMaximumSuppressionFilter extends GPUImageFilter {
}
