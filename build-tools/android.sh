#!/usr/bin/env bash
# Called by Maven (generate-sources). AARs were copied by maven-dependency-plugin to
# target/aar/{main,test}/*.aar. This script:
#  1. unzips each AAR; puts its classes.jar (+ libs/*.jar) into target/classes
#     (test-only AARs: target/test-classes) so javac and surefire see them;
#  2. runs Debian's aapt over src/main/res + every AAR's res: R.java for the app and
#     for every library package -> target/generated-sources/aapt, resources -> target/resources.ap_;
#  3. writes com/android/tools/test_config.properties so Robolectric uses them.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
for t in aapt unzip gcc; do command -v $t >/dev/null || { echo "apt-get install aapt android-framework-res unzip gcc" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "apt-get install android-framework-res" >&2; exit 1; }
pkg_of() { sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$1"; }

args=(-S src/main/res); pkgs=(); support_res=()
rm -rf "$T/assets"; mkdir -p "$T/assets"   # the app's assets and its libraries'
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
for scope in main test; do
  classes="$T/classes"; [ $scope = test ] && classes="$T/test-classes"
  mkdir -p "$classes"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$T/aar/main/${aar##*/}" ] && continue   # already in main
    d="${aar%.aar}"; rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
    done
    rm -f "$classes/module-info.class"
    [ $scope = main ] || continue
    [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/assets/"
    # The old support library (for material-dialogs and the date picker) defines the same
    # attributes as androidx in other formats: its values are left out, its drawables and layouts
    # come after androidx's (the first -S wins), for the names androidx no longer has.
    case "$(pkg_of "$d/AndroidManifest.xml")" in android.support.*) skip_res=1 ;; *) skip_res=0 ;; esac
    if [ $skip_res = 1 ] && [ -d "$d/res" ]; then
      rm -rf "$d"/res/values*
      support_res+=(-S "$d/res")
    fi
    # a leftover layout of the date picker that no class of it uses, built on the design library
    rm -f "$d/res/layout/mdtp_date_time_picker_dialog.xml"
    if [ $skip_res = 0 ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 does not know the <id name=".."/> shorthand that newer AARs use
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      args+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")   # library has an R class
  done
done
args+=("${support_res[@]}")
args+=(-A "$T/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/aapt"; mkdir -p "$T/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FW" "${args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

P="$T/test-classes/com/android/tools"; mkdir -p "$P"
cat > "$P/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath "$MANIFEST")
android_custom_package=$(pkg_of "$MANIFEST")
PROPS
rm -f "$T"/aar/*/*.aar   # copied afresh by each build, so a changed dependency leaves no stale AAR

# the stand-in for the native synth library (stubs/native), on java.library.path for tests
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/native-lib.c -o "$T/native/libnative-lib.so"
