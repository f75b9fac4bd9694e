#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources); see pom.xml. Steps:
#  1. target/app-src = src/main/java minus the files listed in build/left-out.txt
#  2. AAR classes.jar + libs/*.jar -> target/classes (test-only AARs -> target/test-classes)
#  3. AAR res/ extracted and rewritten for Debian's aapt (build/aar_res.py), then aapt:
#     R.java -> target/generated-sources/r, resource table -> target/resources.ap_
#  4. Robolectric's com/android/tools/test_config.properties
# SKIP_RES=true skips the unpacking and aapt of steps 2-3 when their outputs exist.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
T=$root/target
APP_PACKAGE=${APP_PACKAGE:-com.mivii.mvlite.editor}
SKIP_RES=${SKIP_RES:-false}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
# Packages of the app whose R the code imports (R.java is generated for each).
APP_R_PACKAGES="com.lanbetec:com.cydelor.edit:com.cydelor.base:com.cydelor.home:res:gallery:resource:ids:com.selvedex.subscribe:com.android.library.common.billinglib:com.calnonex.component.staticedit"

# --- 1. source selection ------------------------------------------------------------------
mkdir -p "$T"
touch build/left-out.txt
grep -v -e '^#' -e '^[[:space:]]*$' build/left-out.txt | cut -f1 | sort -u > "$T/left-out.paths" || true
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) \
  | comm -23 - "$T/left-out.paths" > "$T/app-src.list"
rm -rf "$T/app-src" && mkdir -p "$T/app-src"
tar -C src/main/java -cf - -T "$T/app-src.list" | tar -C "$T/app-src" -xf -
echo "prepare: $(wc -l < "$T/app-src.list") source files selected, $(wc -l < "$T/left-out.paths") left out"

# --- 2. AAR classes -----------------------------------------------------------------------
# Unpacked once into target/aar-classes{,-test}; target/classes is rebuilt from them on every run
# so that no class of a file now left out stays behind from an earlier compile.
unpack_classes() { # $1 = list of .aar files, $2 = output dir
  rm -rf "$2" && mkdir -p "$2"
  local aar tmp
  while read -r aar; do
    [ -n "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    rm -rf "$tmp"
  done < "$1"
}
ls "$T"/aars/main/*.aar 2>/dev/null | sort > "$T/aars-main.list" || true
ls "$T"/aars/test/*.aar 2>/dev/null | sort > "$T/aars-test-all.list" || true
# test-only AARs: those in aars/test whose file name is not in aars/main
comm -23 <(xargs -rn1 basename < "$T/aars-test-all.list" | sort) <(xargs -rn1 basename < "$T/aars-main.list" | sort) \
  | sed "s|^|$T/aars/test/|" > "$T/aars-test.list"

if [ "$SKIP_RES" != true ] || [ ! -d "$T/aar-classes" ] || [ ! -f "$T/resources.ap_" ]; then
  unpack_classes "$T/aars-main.list" "$T/aar-classes"
  unpack_classes "$T/aars-test.list" "$T/aar-classes-test"

  # --- 3. resources -------------------------------------------------------------------------
  ANDROID_ALL_JAR=${ANDROID_ALL_JAR:-$(ls ~/.m2/repository/org/robolectric/android-all/*/android-all-*.jar | head -n1)}
  python3 build/aar_res.py --out "$T/aar-res" --android-all "$ANDROID_ALL_JAR" \
    --framework "$FRAMEWORK_RES" --app-res src/main/res $(cat "$T/aars-main.list")
  # aar_res.py writes: res-dirs.txt (one -S each), packages.txt (R packages), ext/ (extension apk src)
  rm -f "$T/aar-res/android-ext.apk"
  aapt package -f -x -M "$T/aar-res/ext/AndroidManifest.xml" -S "$T/aar-res/ext/res" \
    -I "$FRAMEWORK_RES" -F "$T/aar-res/android-ext.apk" 2> "$T/aapt-ext.log" \
    || { cat "$T/aapt-ext.log" >&2; exit 1; }

  rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
  s_args=(-S src/main/res)
  while read -r d; do s_args+=(-S "$d"); done < "$T/aar-res/res-dirs.txt"
  a_args=()
  [ -d src/main/assets ] && a_args=(-A src/main/assets)
  extra="$APP_R_PACKAGES:$(paste -sd: "$T/aar-res/packages.txt")"
  aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M src/main/AndroidManifest.xml "${s_args[@]}" "${a_args[@]}" \
    --custom-package "$APP_PACKAGE" --extra-packages "$extra" \
    -I "$T/aar-res/android-ext.apk" -I "$FRAMEWORK_RES" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" 2> "$T/aapt.log" \
    || { grep -v 'ResourceType W' "$T/aapt.log" >&2; exit 1; }
  echo "prepare: aapt wrote $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files and target/resources.ap_"
fi

rm -rf "$T/classes" "$T/test-classes"
mkdir -p "$T/classes" "$T/test-classes"
cp -r "$T/aar-classes/." "$T/classes/"
cp -r "$T/aar-classes-test/." "$T/test-classes/"

# --- 4. Robolectric -----------------------------------------------------------------------
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
