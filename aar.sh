# Unpacks the androidx AARs (classes into target/classes, res for aapt), then makes
# R.java (target/gen) and the resource APK target/r.ap_ with Debian's aapt.
set -e
cd target
S= P=
for a in dependency/*.aar; do
  d=aar/$(basename $a .aar)
  rm -rf $d && mkdir -p $d classes gen
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
  --auto-add-overlay --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F r.ap_
