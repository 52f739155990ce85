package sysatec.naturephotoeditor.naturephoto.gpuimage;

// SKELETON (compile-only, to be replaced)
public class GPUImageFilter {
}
