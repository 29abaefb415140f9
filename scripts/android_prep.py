#!/usr/bin/env python3
"""Build step of the Maven build (phase generate-sources).

- copies src/main/java and stubs/ into target/app-src, less the files named in build-excludes.txt;
- unpacks the classes of the resolved AARs into target/classes (test-only AARs into target/test-classes);
- extracts the AARs' res/ (rewriting the forms that only aapt2 accepts) and assets/;
- runs Debian's aapt to make R and target/resources.ap_, and gives each library package an R that
  extends the app's R;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
PKG = "com.galveno.notisave"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def sh(*cmd):
    subprocess.run(cmd, check=True)


def ensure_aapt():
    if shutil.which("aapt") and os.path.exists(FRAMEWORK):
        return
    if os.geteuid() == 0:
        sh("apt-get", "update", "-qq")
        sh("apt-get", "install", "-y", "-qq", "aapt", "android-framework-res")
    else:
        sys.exit("aapt and android-framework-res are needed: apt-get install aapt android-framework-res")


def copy_sources():
    excludes = set()
    with open(os.environ.get("BUILD_EXCLUDES", os.path.join(ROOT, "build-excludes.txt"))) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                excludes.add(line)
    out = os.path.join(T, "app-src")
    shutil.rmtree(out, ignore_errors=True)
    extra = [p for p in os.environ.get("EXTRA_SRC", "").split(os.pathsep) if p]
    for base in ["src/main/java", "stubs"] + extra:
        top = os.path.join(ROOT, base)
        for d, _, files in os.walk(top):
            for name in files:
                src = os.path.join(d, name)
                rel = os.path.relpath(src, ROOT)
                if rel in excludes or not name.endswith((".java", ".kt")):
                    continue
                dst = os.path.join(out, os.path.relpath(src, top))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copyfile(src, dst)


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def fix_values(text):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", text)
    text = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", r"<attr \1", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item name="\1" type="dimen">\2</item>', text)
    return text


def unpack_aar(aar, classes_dir, res_root, assets_root):
    """Unpacks one AAR; classes_dir None: its classes are already in place."""
    key = os.path.basename(aar)[:-4]
    res_dir = None
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for n in names:
            if classes_dir and (n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))):
                jar = os.path.join(T, "aar-jars", key + "-" + n.replace("/", "_"))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as f:
                    f.write(z.read(n))
                with zipfile.ZipFile(jar) as j:
                    for m in j.namelist():
                        if m.endswith(".class") and not m.startswith("META-INF/versions/"):
                            j.extract(m, classes_dir)
                        elif m.startswith("META-INF/") and m.endswith(".kotlin_module"):
                            j.extract(m, classes_dir)
        package = None
        if "AndroidManifest.xml" in names:
            m = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml"))
            package = m.group(1).decode() if m else None
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res:
            res_dir = os.path.join(res_root, key)
            for n in res:
                folder = n.split("/")[1]
                if re.search(r"-v(3\d|[4-9]\d)(\b|-|$)", folder):
                    continue
                dst = os.path.join(res_dir, n[4:])
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                data = z.read(n)
                if n.endswith(".xml"):
                    text = data.decode("utf-8")
                    if folder.startswith("values"):
                        text = fix_values(text)
                    elif folder.startswith("layout"):
                        text = text.replace('"@id/', '"@+id/')
                    data = text.encode("utf-8")
                with open(dst, "wb") as f:
                    f.write(data)
        for n in names:
            if n.startswith("assets/") and not n.endswith("/"):
                dst = os.path.join(assets_root, n[7:])
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                with open(dst, "wb") as f:
                    f.write(z.read(n))
    return package, res_dir


def main():
    ensure_aapt()
    copy_sources()
    main_aars = read_list("aars-main.txt")
    all_aars = read_list("aars-all.txt")
    classes = os.path.join(T, "classes")
    test_classes = os.path.join(T, "test-classes")
    res_root = os.path.join(T, "aar-res")
    assets = os.path.join(T, "aar-assets")
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(assets, ignore_errors=True)
    os.makedirs(assets, exist_ok=True)
    packages, res_dirs = [], []
    stamp = os.path.join(T, "aars.stamp")
    fresh = os.path.exists(stamp) and open(stamp).read() == repr((main_aars, all_aars))
    for aar in main_aars:
        package, res_dir = unpack_aar(aar, None if fresh else classes, res_root, assets)
        if package and package != PKG:
            packages.append(package)
        if res_dir:
            res_dirs.append(res_dir)
    for aar in all_aars:
        if aar not in main_aars:
            package, res_dir = unpack_aar(aar, None if fresh else test_classes, res_root, assets)
            if package and package != PKG:
                packages.append(package)
            if res_dir:
                res_dirs.append(res_dir)
    open(stamp, "w").write(repr((main_aars, all_aars)))
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(T, "resources.ap_")
    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    app_assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(app_assets):
        cmd += ["-A", app_assets]
    cmd += ["-J", gen, "-F", apk]
    sh(*cmd)
    if os.listdir(assets):
        # library assets are added to the package as well
        with zipfile.ZipFile(apk, "a") as z:
            have = set(z.namelist())
            for d, _, files in os.walk(assets):
                for name in files:
                    p = os.path.join(d, name)
                    arc = "assets/" + os.path.relpath(p, assets)
                    if arc not in have:
                        z.write(p, arc)
    r_path = os.path.join(gen, *PKG.split("."), "R.java")
    r_text = open(r_path).read()
    r_text = r_text.replace("public static final class", "public static class")
    open(r_path, "w").write(r_text)
    kinds = re.findall(r"public static class (\w+) \{", r_text)
    for package in sorted(set(packages)):
        d = os.path.join(gen, *package.split("."))
        os.makedirs(d, exist_ok=True)
        body = "".join(f"  public static class {k} extends {PKG}.R.{k} {{}}\n" for k in kinds)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write(f"package {package};\n\npublic final class R {{\n{body}}}\n")
    cfg = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={PKG}\n")


if __name__ == "__main__":
    main()
