// Stand-in for GPUImage's GPUImageCGAColorspaceFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCGAColorspaceFilter extends GPUImageFilter {
}
