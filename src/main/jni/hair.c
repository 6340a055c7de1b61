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
    if ((*env)->ExceptionCheck(env)) {
        free(p->px);
        return 0;
    }
    return 1;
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

/*
 * Histogram matching of one channel over the marked pixels: a level's share in the marked
 * pixels' own cumulative histogram goes to the first level that reaches that share in the
 * target's. The result
 * is blended with the old value by the mask weight. A target with no counts leaves the channel.
 */
static void matchChannel(Pixels *p, const unsigned char *weight, int shift, const jint *target, int tlen)
{
    double src[256] = {0}, tgt[256] = {0};
    double srcTotal = 0, tgtTotal = 0;
    int map[256];
    int i, v, level;
    for (i = 0; i < p->w * p->h; i++)
        if (weight[i] > 0) {
            src[(p->px[i] >> shift) & 0xff] += 1;
            srcTotal += 1;
        }
    for (v = 0; v < 256 && v < tlen; v++)
        if (target[v] > 0)
            tgtTotal += target[v];
    if (srcTotal == 0 || tgtTotal == 0)
        return;
    for (v = 0; v < 256; v++) {
        src[v] = (v > 0 ? src[v - 1] : 0) + src[v] / srcTotal;
        tgt[v] = (v > 0 ? tgt[v - 1] : 0) + ((v < tlen && target[v] > 0) ? target[v] / tgtTotal : 0);
    }
    for (v = 0, level = 0; v < 256; v++) {
        /* the level's share is taken at the middle of its own step of the cumulative histogram */
        double share = (src[v] + (v > 0 ? src[v - 1] : 0)) / 2;
        while (level < 255 && tgt[level] < share - 1e-9)
            level++;
        map[v] = level;
    }
    for (i = 0; i < p->w * p->h; i++)
        if (weight[i] > 0) {
            int old = (p->px[i] >> shift) & 0xff;
            int val = (map[old] * weight[i] + old * (255 - weight[i])) / 255;
            p->px[i] = (p->px[i] & ~(0xff << shift)) | (val << shift);
        }
}

/* Recolours the pixels of bmp that the masks mark (their grey level above 0) toward the target histograms. */
static void recolour(JNIEnv *env, jobject bmp, jobject mask1, jobject mask2, jintArray histR, jintArray histG, jintArray histB)
{
    Pixels p, m;
    jobject masks[2] = {mask1, mask2};
    jintArray hists[3] = {histR, histG, histB};
    unsigned char *weight;
    int k, x, y;
    if (!readPixels(env, bmp, &p))
        return;
    weight = calloc((size_t) (p.w * p.h + 1), 1);
    for (k = 0; k < 2; k++) {
        if (masks[k] == NULL || !readPixels(env, masks[k], &m))
            continue;
        for (y = 0; y < p.h && y < m.h; y++)
            for (x = 0; x < p.w && x < m.w; x++) {
                int g = grey(m.px[y * m.w + x]);
                if (g > weight[y * p.w + x])
                    weight[y * p.w + x] = (unsigned char) g;
            }
        free(m.px);
    }
    for (k = 0; k < 3; k++) {
        jint len = (*env)->GetArrayLength(env, hists[k]);
        jint *h = (*env)->GetIntArrayElements(env, hists[k], NULL);
        matchChannel(&p, weight, 16 - 8 * k, h, len);
        (*env)->ReleaseIntArrayElements(env, hists[k], h, JNI_ABORT);
    }
    writePixels(env, &p);
    free(weight);
    free(p.px);
}

JNIEXPORT void JNICALL Java_com_selverel_hair_HairAlgos_changeHair(JNIEnv *env, jclass cls, jobject bmp, jobject hairMask,
        jintArray histR, jintArray histG, jintArray histB, jintArray histGray)
{
    recolour(env, bmp, hairMask, NULL, histR, histG, histB);
}

JNIEXPORT void JNICALL Java_com_selverel_hair_HairAlgos_changeBackground(JNIEnv *env, jclass cls, jobject bmp, jobject modMask,
        jobject newBackground, jintArray srcHistRed, jintArray srcHistGreen, jintArray srcHistBlue, jintArray srcHistGray)
{
    recolour(env, bmp, modMask, newBackground, srcHistRed, srcHistGreen, srcHistBlue);
}
