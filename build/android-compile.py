# Copies the android.* classes of the android-all jar whose members carry android.annotation.Nullable or
# NonNull, with those two annotations renamed, into the given folder. Kotlin reads them as strict, while
# the SDK's android.jar the code was written against marks the same members only "recently" nullable, so
# that findViewById and the like come back as platform types. The build compiles against these copies
# and takes them out again before the tests run on the real jar.
import os, sys, zipfile

jar, out = sys.argv[1], sys.argv[2]
if os.path.isdir(out):
    sys.exit(0)
renames = [(b'Landroid/annotation/Nullable;', b'Landroid/annotation/Nullabl_;'),
           (b'Landroid/annotation/NonNull;', b'Landroid/annotation/NonNul_;')]
# Kotlin looks for a nested class beside its outer one, so each touched class comes with its nested ones.
with zipfile.ZipFile(jar) as z:
    classes = [i for i in z.infolist() if i.filename.startswith('android/') and i.filename.endswith('.class')]
    touched = set()
    for info in classes:
        data = z.read(info)
        if any(a in data for a, _ in renames):
            touched.add(info.filename.split('$')[0].replace('.class', ''))
    for info in classes:
        name = info.filename
        if name.split('$')[0].replace('.class', '') in touched:
            data = z.read(info)
            for a, b in renames:
                data = data.replace(a, b)
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)
