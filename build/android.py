#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin).

Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes go into
target/classes (Maven's output folder, on the compile and test class path), its res/ and
manifest package are collected. The AARs only the tests use (target/test-aars) go into
target/test-classes. Then Debian's aapt makes R for the app and the AARs and the
resource package target/resources.ap_, and Robolectric's test_config.properties is written.
"""
import os, re, subprocess, sys, zipfile, io, glob

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(top, "target")
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar-res")
manifest = os.path.join(top, "src/main/AndroidManifest.xml")
res_dirs, packages = [], []

def unpack_jar(data, classes=classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.startswith("META-INF") or entry.endswith("/"):
                continue
            out = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))

for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist() if "--res-only" not in sys.argv else []:
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unpack_jar(z.read(entry))
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if res:
            dest = os.path.join(unpacked, name)
            for entry in res:
                z.extract(entry, dest)
            res_dirs.append(os.path.join(dest, "res"))
            pkg = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
            packages.append(pkg)

for aar in sorted(glob.glob(os.path.join(target, "test-aars", "*.aar"))):
    if "--res-only" not in sys.argv and not os.path.exists(os.path.join(target, "aars", os.path.basename(aar))):
        with zipfile.ZipFile(aar) as z:
            unpack_jar(z.read("classes.jar"), os.path.join(target, "test-classes"))

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
       "-S", os.path.join(top, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
if packages:
    cmd += ["--extra-packages", ":".join(packages)]
assets = os.path.join(top, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
        "-F", os.path.join(target, "resources.ap_")]
r = subprocess.run(cmd)
if r.returncode:
    sys.exit(r.returncode)

cfg = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_custom_package=com.sina.weibo.xianzhi\n")
