#!/usr/bin/env bash
# Build step (generate-sources): AAR classes into target/classes, AAR res beside them, aapt for R and
# the resources apk, and the stand-in servers' key and trust stores.
set -euo pipefail
base=$1; target=$2; ip=${3:-127.0.0.1}
cd "$target"
mkdir -p classes aar-res generated-sources/aapt
: > aar-res/packages
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
    # aapt v1 knows no android:lStar (API 31): a local attr stands in (build/shim-res)
    if [ -d "$dir/res" ]; then
      grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i 's/android:lStar/android_lStar/g' || true
      # nor <id name=".."/> tags
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' || true
    fi
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d classes -x 'META-INF/*' 2>/dev/null || true; }
  fi
  if [ -s "$dir/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> aar-res/packages
  fi
done
# test-scope AARs (androidx.test) into target/test-classes
mkdir -p test-classes
for aar in aars-test/*.aar; do
  [ -f "aars/$(basename "$aar")" ] && continue
  unzip -q -o -p "$aar" classes.jar > aar-res/test.jar && { unzip -q -o aar-res/test.jar -d test-classes -x 'META-INF/*' 2>/dev/null || true; }
done
res_args=()
for d in aar-res/*/res; do res_args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$base/build/shim-res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/aapt -F resources.apk \
  --extra-packages "$(sort -u aar-res/packages | paste -sd:)"
sed "s/^127\.0\.0\.1 /$ip /" "$base/stubs/hosts" > hosts
if [ ! -f stubs.jks ]; then
  san=$(grep -v '^#' "$base/stubs/hosts" | awk '{print "dns:" $2}' | sort -u | paste -sd,)
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "SAN=$san" -keystore stubs-server.jks -storepass changeit -keypass changeit -noprompt >/dev/null
  keytool -exportcert -alias stubs -keystore stubs-server.jks -storepass changeit -file stubs.cer >/dev/null
  keytool -importcert -alias stubs -file stubs.cer -keystore stubs.jks -storepass changeit -noprompt >/dev/null
fi
