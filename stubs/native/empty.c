/* Stand-in native library (stubs/native): it only has to load; the Java stand-ins do the work. */
int closeli_stand_in_library = 1;
