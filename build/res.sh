#!/bin/sh
# Compiles src/main/res with every unpacked aar's resources into R.java files
# (the app's, the support SDK's com.melvinia.beacon.ui and each aar's) and the resource apk that Robolectric loads.
set -e
T=target
S="-S src/main/res"; P="com.melvinia.beacon.ui"
for d in $T/aar/*/; do
  # The old support-library aars (facebook-core's classes only) clash with AndroidX core's attributes.
  case "$d" in */support-*/) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ] && S="$S -S ${d}res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && P="$P:$p"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml $S --extra-packages $P \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
