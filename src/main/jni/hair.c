/* Native hair algorithms: the "hair" library that HairAlgos loads. */
#include <jni.h>
