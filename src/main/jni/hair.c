/*
 * The native hair algorithms that com.selverel.hair.HairAlgos loads as the library "hair".
 * Pixels are read and written through Bitmap.getPixels and Bitmap.setPixels, as ARGB ints.
 */
#include <jni.h>
#include <stdlib.h>

typedef struct {
    jobject bmp;
    jint w, h;
    jint *px;
} Pixels;

static int readPixels(JNIEnv *env, jobject bmp, Pixels *p)
{
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jintArray arr;
    p->bmp = bmp;
    p->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    p->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    arr = (*env)->NewIntArray(env, p->w * p->h);
    if (arr == NULL)
        return 0;
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, p->w, 0, 0, p->w, p->h);
    p->px = malloc(sizeof(jint) * (size_t) (p->w * p->h + 1));
    (*env)->GetIntArrayRegion(env, arr, 0, p->w * p->h, p->px);
    (*env)->DeleteLocalRef(env, arr);
    return !(*env)->ExceptionCheck(env);
}

static void writePixels(JNIEnv *env, Pixels *p)
{
    jclass cls = (*env)->GetObjectClass(env, p->bmp);
    jintArray arr = (*env)->NewIntArray(env, p->w * p->h);
    (*env)->SetIntArrayRegion(env, arr, 0, p->w * p->h, p->px);
    (*env)->CallVoidMethod(env, p->bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           arr, 0, p->w, 0, 0, p->w, p->h);
    (*env)->DeleteLocalRef(env, arr);
}

/* The grey level of an ARGB pixel. */
static int grey(jint c)
{
    return (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff)) / 3;
}

/* Sets each pixel's alpha of in from the mask's grey level at the same place. */
JNIEXPORT void JNICALL Java_com_selverel_hair_HairAlgos_getHair(JNIEnv *env, jclass cls, jobject in, jobject mask)
{
    Pixels p, m;
    int x, y;
    if (!readPixels(env, in, &p))
        return;
    if (!readPixels(env, mask, &m)) {
        free(p.px);
        return;
    }
    for (y = 0; y < p.h; y++)
        for (x = 0; x < p.w; x++) {
            int a = (x < m.w && y < m.h) ? grey(m.px[y * m.w + x]) : 0;
            p.px[y * p.w + x] = (p.px[y * p.w + x] & 0x00ffffff) | (a << 24);
        }
    writePixels(env, &p);
    free(p.px);
    free(m.px);
}
