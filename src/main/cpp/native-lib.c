/*
 * The paint kernel behind MySurfaceView: wet paint on a grid of width x height cells over a base
 * image. Each cell holds pigment (colour and coverage), water (mass) and a velocity. Strokes
 * deposit pigment and water, each step moves wet pigment along the velocity and spreads it, and
 * the result is composed over the base into the drawn image. Both images use the byte order of
 * the Bitmap that MySurfaceView copies in: R,G,B,A on a device, B,G,R,A where the build defines
 * PIXEL_ORDER_BGRA (Robolectric's native graphics on a desktop JVM).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#ifdef PIXEL_ORDER_BGRA
static const int CH[3] = {2, 1, 0};
#else
static const int CH[3] = {0, 1, 2};
#endif

typedef struct {
    int w, h;
    float scale;                  /* grid cells per inch */
    uint8_t *base, *image;        /* premultiplied pixels, 4 bytes a cell */
    float *alpha, *mass, *vx, *vy, *col, *tmp;
    int *mark, stroke;            /* the stroke that last mixed into each cell */
    float pen[3], pen_strength;
    int vf, cc, has_prev, px, py, drawing;
    long long pt;
    float brush_radius, theta, init_mass, diffusion, vf_influence, vel_influence, use_mass;
} Kernel;

#define K(handle) ((Kernel *) (intptr_t) (handle))
#define JNI(name) Java_com_fenlelix_waterpaint_MySurfaceView_##name

JNIEXPORT jlong JNICALL JNI(createKernel)(JNIEnv *env, jobject self, jint w, jint h, jfloat scale) {
    if (w <= 0 || h <= 0) return 0;
    Kernel *k = calloc(1, sizeof(Kernel));
    size_t n = (size_t) w * h;
    k->w = w; k->h = h; k->scale = scale;
    k->base = calloc(n, 4); k->image = calloc(n, 4);
    k->alpha = calloc(n, sizeof(float)); k->mass = calloc(n, sizeof(float));
    k->vx = calloc(n, sizeof(float)); k->vy = calloc(n, sizeof(float));
    k->col = calloc(n * 3, sizeof(float)); k->tmp = calloc(n * 5, sizeof(float));
    k->mark = calloc(n, sizeof(int));
    k->pen_strength = 1; k->brush_radius = 2; k->theta = 0.5f; k->init_mass = 0.3f;
    k->diffusion = 0.4f; k->vf_influence = 10; k->vel_influence = 100; k->use_mass = 1;
    return (jlong) (intptr_t) k;
}

JNIEXPORT jint JNICALL JNI(deleteKernel)(JNIEnv *env, jobject self, jlong handle) {
    Kernel *k = K(handle);
    if (k) {
        free(k->base); free(k->image); free(k->alpha); free(k->mass);
        free(k->vx); free(k->vy); free(k->col); free(k->tmp); free(k->mark); free(k);
    }
    return 0;
}

/* The base is about to be rewritten with the whole picture, so the pigment layer starts empty. */
JNIEXPORT jlong JNICALL JNI(GetImageAddress)(JNIEnv *env, jobject self, jlong handle, jboolean drawing) {
    Kernel *k = K(handle);
    if (!k) return 0;
    if (drawing) return (jlong) (intptr_t) k->image;
    size_t n = (size_t) k->w * k->h;
    memset(k->alpha, 0, n * sizeof(float));
    memset(k->mass, 0, n * sizeof(float));
    return (jlong) (intptr_t) k->base;
}

static void stamp(Kernel *k, float cx, float cy, float svx, float svy) {
    float r = k->brush_radius * k->scale / 25.4f;
    if (r < 1) r = 1;
    int x0 = (int) floorf(cx - r), x1 = (int) ceilf(cx + r), y0 = (int) floorf(cy - r), y1 = (int) ceilf(cy + r);
    float t = k->pen_strength, push = k->vel_influence / 100.0f;
    for (int y = y0 < 0 ? 0 : y0; y <= y1 && y < k->h; y++) {
        for (int x = x0 < 0 ? 0 : x0; x <= x1 && x < k->w; x++) {
            if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r) continue;
            int i = y * k->w + x;
            float a = k->alpha[i], *c = k->col + 3 * i;
            /* a stroke combines its colour with a cell once, however often it passes */
            for (int ch = 0; ch < 3 && k->mark[i] != k->stroke; ch++) {
                switch (k->cc) {
                    case 1: c[ch] = k->pen[ch]; break;                              /* cover */
                    case 2: c[ch] = a > 0 ? c[ch] * k->pen[ch] : k->pen[ch]; break;  /* darken */
                    default: c[ch] = (c[ch] * a + k->pen[ch] * t) / (a + t); break;  /* mix */
                }
            }
            k->mark[i] = k->stroke;
            k->alpha[i] = k->cc == 1 ? (t > a ? t : a) : fminf(1, a + t);
            k->mass[i] += k->use_mass > 0 ? 0.2f + k->init_mass : 0.05f;
            k->vx[i] = 0.5f * k->vx[i] + 0.5f * push * svx;
            k->vy[i] = 0.5f * k->vy[i] + 0.5f * push * svy;
        }
    }
}

JNIEXPORT void JNICALL JNI(MouseDraw)(JNIEnv *env, jobject self, jlong handle, jint x, jint y, jlong time, jboolean up) {
    Kernel *k = K(handle);
    if (!k) return;
    if (k->has_prev) {
        float dx = (float) (x - k->px), dy = (float) (y - k->py), dist = sqrtf(dx * dx + dy * dy);
        /* the stroke's speed in cells a frame (33 ms), at most 2 */
        float frames = time > k->pt ? (time - k->pt) / 33.0f : 1;
        float speed = dist / (frames < 1 ? 1 : frames), limit = speed > 2 ? 2 / speed : 1;
        float svx = dist > 0 ? dx / dist * speed * limit : 0, svy = dist > 0 ? dy / dist * speed * limit : 0;
        int steps = dist < 1 ? 1 : (int) ceilf(dist);
        for (int s = 1; s <= steps; s++) {
            stamp(k, k->px + dx * s / steps, k->py + dy * s / steps, svx, svy);
        }
    } else {
        k->stroke++;
        stamp(k, (float) x, (float) y, 0, 0);
    }
    k->has_prev = !up;
    k->drawing = !up;
    k->px = x; k->py = y; k->pt = time;
}

JNIEXPORT void JNICALL JNI(clearPath)(JNIEnv *env, jobject self, jlong handle) {
    Kernel *k = K(handle);
    if (k) k->has_prev = k->drawing = 0;
}

static float at(const float *f, int w, int h, int x, int y) {
    x = x < 0 ? 0 : x >= w ? w - 1 : x;
    y = y < 0 ? 0 : y >= h ? h - 1 : y;
    return f[y * w + x];
}

static float sample(const float *f, int w, int h, float x, float y) {
    int x0 = (int) floorf(x), y0 = (int) floorf(y);
    float fx = x - x0, fy = y - y0;
    return (at(f, w, h, x0, y0) * (1 - fx) + at(f, w, h, x0 + 1, y0) * fx) * (1 - fy)
           + (at(f, w, h, x0, y0 + 1) * (1 - fx) + at(f, w, h, x0 + 1, y0 + 1) * fx) * fy;
}

static void compose(Kernel *k) {
    size_t n = (size_t) k->w * k->h;
    for (size_t i = 0; i < n; i++) {
        float a = k->alpha[i];
        uint8_t *b = k->base + 4 * i, *o = k->image + 4 * i;
        for (int ch = 0; ch < 3; ch++) {
            o[CH[ch]] = (uint8_t) lrintf(k->col[3 * i + ch] * 255 * a + b[CH[ch]] * (1 - a));
        }
        o[3] = (uint8_t) lrintf(255 * a + b[3] * (1 - a));
    }
}

/* Advances one frame; returns 1 while a stroke is under way, 0 otherwise. */
JNIEXPORT jint JNICALL JNI(step)(JNIEnv *env, jobject self, jlong handle) {
    Kernel *k = K(handle);
    if (!k) return 0;
    int w = k->w, h = k->h;
    size_t n = (size_t) w * h;
    float dt = k->theta, strength = k->vf_influence / 10.0f, cx = w / 2.0f, cy = h / 2.0f, size = (float) (w > h ? w : h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            if (k->vf == 1) {            /* swirl around the centre */
                k->vx[i] += -(y - cy) / size * strength * 0.1f;
                k->vy[i] += (x - cx) / size * strength * 0.1f;
            } else if (k->vf == 2) {     /* wind to the right */
                k->vx[i] += strength * 0.02f;
            }
            k->vx[i] *= 0.95f;
            k->vy[i] *= 0.95f;
        }
    }
    /* premultiplied pigment and water, so that moving paint keeps its colour */
    float *ta = k->tmp, *tm = ta + n, *tc = tm + n;
    for (size_t i = 0; i < n; i++) {
        ta[i] = k->alpha[i];
        tm[i] = k->mass[i];
        for (int ch = 0; ch < 3; ch++) tc[ch * n + i] = k->col[3 * i + ch] * k->alpha[i];
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x;
            /* water next to a cell wets it; dry paint with dry neighbours stays where it is */
            float wet = fmaxf(fmaxf(at(tm, w, h, x - 1, y), at(tm, w, h, x + 1, y)),
                              fmaxf(at(tm, w, h, x, y - 1), at(tm, w, h, x, y + 1)));
            float mob = fminf(1, fmaxf(tm[i], 0.5f * wet));
            if (mob <= 0) continue;
            float sx = x - k->vx[i] * dt * mob, sy = y - k->vy[i] * dt * mob;
            float d = fminf(0.25f, k->diffusion * dt * mob * 0.25f);
#define MOVE(f) (sample(f, w, h, sx, sy) * (1 - d) + d * 0.25f * (at(f, w, h, x - 1, y) + at(f, w, h, x + 1, y) + at(f, w, h, x, y - 1) + at(f, w, h, x, y + 1)))
            float a = fminf(1, MOVE(ta));
            k->mass[i] = MOVE(tm);
            k->alpha[i] = a;
            for (int ch = 0; ch < 3; ch++) {
                float c = MOVE(tc + ch * n);
                if (a > 0) k->col[3 * i + ch] = fminf(1, c / a);
            }
#undef MOVE
        }
    }
    compose(k);
    return k->drawing;
}

/* Blends the water with its neighbours by blur, then takes friction of it away (drying). */
JNIEXPORT void JNICALL JNI(smoothMass)(JNIEnv *env, jobject self, jlong handle, jfloat blur, jfloat friction) {
    Kernel *k = K(handle);
    if (!k) return;
    int w = k->w, h = k->h;
    size_t n = (size_t) w * h;
    float keep = friction >= 1 ? 0 : 1 - friction;
    memcpy(k->tmp, k->mass, n * sizeof(float));
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float avg = 0.25f * (at(k->tmp, w, h, x - 1, y) + at(k->tmp, w, h, x + 1, y)
                                 + at(k->tmp, w, h, x, y - 1) + at(k->tmp, w, h, x, y + 1));
            float m = (1 - blur) * k->tmp[y * w + x] + blur * avg;
            k->mass[y * w + x] = m > 0 ? m * keep : 0;
        }
    }
}

JNIEXPORT void JNICALL JNI(setColor)(JNIEnv *env, jobject self, jlong handle, jint argb) {
    Kernel *k = K(handle);
    if (!k) return;
    k->pen[0] = ((argb >> 16) & 255) / 255.0f;
    k->pen[1] = ((argb >> 8) & 255) / 255.0f;
    k->pen[2] = (argb & 255) / 255.0f;
    k->pen_strength = ((argb >> 24) & 255) / 255.0f;
}

JNIEXPORT void JNICALL JNI(setVFFunction)(JNIEnv *env, jobject self, jlong handle, jint index) {
    if (K(handle) && index >= 0 && index <= 2) K(handle)->vf = index;
}

JNIEXPORT void JNICALL JNI(setCCFunction)(JNIEnv *env, jobject self, jlong handle, jint index) {
    if (K(handle) && index >= 0 && index <= 2) K(handle)->cc = index;
}

JNIEXPORT void JNICALL JNI(setProperty)(JNIEnv *env, jobject self, jlong handle, jstring jname, jfloat value) {
    Kernel *k = K(handle);
    if (!k || !jname) return;
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    if (!strcmp(name, "brush_radius")) k->brush_radius = value;
    else if (!strcmp(name, "THETA")) k->theta = value;
    else if (!strcmp(name, "init_mass")) k->init_mass = value;
    else if (!strcmp(name, "diffusion")) k->diffusion = value;
    else if (!strcmp(name, "vector_field_influence")) k->vf_influence = value;
    else if (!strcmp(name, "mouse_vel_influence")) k->vel_influence = value;
    else if (!strcmp(name, "draw_using_mass")) k->use_mass = value;
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

JNIEXPORT void JNICALL JNI(resetVectorField)(JNIEnv *env, jobject self, jlong handle) {
    Kernel *k = K(handle);
    if (!k) return;
    memset(k->vx, 0, (size_t) k->w * k->h * sizeof(float));
    memset(k->vy, 0, (size_t) k->w * k->h * sizeof(float));
}
