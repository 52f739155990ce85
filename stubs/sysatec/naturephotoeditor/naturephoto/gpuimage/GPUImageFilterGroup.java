package sysatec.naturephotoeditor.naturephoto.gpuimage;

// SKELETON (compile-only, to be replaced)
public class GPUImageFilterGroup extends GPUImageFilter {
    public void addFilter(GPUImageFilter filter) { }
}
