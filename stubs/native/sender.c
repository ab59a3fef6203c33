/*
 * Stand-in for the smart-link sender library (stubs/native): instead of sending the content over
 * Wi-Fi, loopRun hands it to the stand-in world's air, com.arcsoft.world.Air.broadcast, where the
 * simulated cameras listen, every 100 ms until loopExit.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    jbyte *content;
    jsize length;
    volatile int exit;
} sender_t;

static jfieldID handle_field(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mHandle", "J");
}

static sender_t *get_sender(JNIEnv *env, jobject self) {
    return (sender_t *) (intptr_t) (*env)->GetLongField(env, self, handle_field(env, self));
}

JNIEXPORT void JNICALL Java_com_arcsoft_slink_Sender_open(JNIEnv *env, jobject self) {
    if (get_sender(env, self) == NULL) {
        sender_t *sender = calloc(1, sizeof(sender_t));
        (*env)->SetLongField(env, self, handle_field(env, self), (jlong) (intptr_t) sender);
    }
}

JNIEXPORT void JNICALL Java_com_arcsoft_slink_Sender_close(JNIEnv *env, jobject self) {
    sender_t *sender = get_sender(env, self);
    if (sender != NULL) {
        free(sender->content);
        free(sender);
        (*env)->SetLongField(env, self, handle_field(env, self), 0);
    }
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_slink_Sender_setContent(JNIEnv *env, jobject self, jbyteArray content) {
    sender_t *sender = get_sender(env, self);
    if (sender == NULL || content == NULL) {
        return JNI_FALSE;
    }
    jsize length = (*env)->GetArrayLength(env, content);
    jbyte *copy = malloc(length > 0 ? length : 1);
    (*env)->GetByteArrayRegion(env, content, 0, length, copy);
    free(sender->content);
    sender->content = copy;
    sender->length = length;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_slink_Sender_loopRun(JNIEnv *env, jobject self) {
    sender_t *sender = get_sender(env, self);
    if (sender == NULL || sender->content == NULL) {
        return JNI_FALSE;
    }
    jclass air = (*env)->FindClass(env, "com/arcsoft/world/Air");
    jmethodID broadcast = air == NULL ? NULL : (*env)->GetStaticMethodID(env, air, "broadcast", "([B)V");
    if (broadcast == NULL) {
        return JNI_FALSE;
    }
    while (!sender->exit) {
        jbyteArray packet = (*env)->NewByteArray(env, sender->length);
        (*env)->SetByteArrayRegion(env, packet, 0, sender->length, sender->content);
        (*env)->CallStaticVoidMethod(env, air, broadcast, packet);
        (*env)->DeleteLocalRef(env, packet);
        if ((*env)->ExceptionCheck(env)) {
            return JNI_FALSE;
        }
        usleep(100000);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_slink_Sender_loopExit(JNIEnv *env, jobject self) {
    sender_t *sender = get_sender(env, self);
    if (sender == NULL) {
        return JNI_FALSE;
    }
    sender->exit = 1;
    return JNI_TRUE;
}
