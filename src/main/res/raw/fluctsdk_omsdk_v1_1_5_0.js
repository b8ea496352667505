// Stand-in for the IAB Open Measurement SDK service script (omsdk-v1.js, 1.1.5), which is not
// served here; the OM SDK stand-in (stubs/java/com/iab/omid) runs no script.
