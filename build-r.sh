# Called by the pom with every aar: unpacks their classes into target/classes and has aapt
# make R for the app and for each library package, and the resource apk that Robolectric reads.
set -e
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res="" packages=""
for aar in "$@"; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
  if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/apex.ap_ \
  --extra-packages "${packages#:}"
javac -nowarn -d target/classes $(find target/r -name R.java)
