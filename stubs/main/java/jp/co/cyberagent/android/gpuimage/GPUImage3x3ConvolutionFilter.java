// Stand-in for GPUImage's GPUImage3x3ConvolutionFilter: OpenGL cannot run under Robolectric, so this filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] convolutionKernel;

    public void setConvolutionKernel(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }
}
