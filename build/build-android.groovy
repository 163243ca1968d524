// Runs inside Maven (gmavenplus-plugin, phase generate-sources). Bindings: project, session, log.
// 1. Unpacks every resolved AAR (any scope) to target/aars/ and swaps the artifact's file for the
//    AAR's classes.jar with the "jar" handler, so kotlinc, javac, surefire and exec all see it.
// 2. Runs aapt over src/main/res + the AARs' res: R.java for the app package and every AAR package
//    that has resources, and target/resources.ap_ for Robolectric's binary resources mode.
// 3. Copies src/main/java less the files listed in build/excluded-sources.txt (first-commit files that
//    do not compile yet) to target/main-src, the one source root that kotlinc and javac compile.
// 4. Writes com/android/tools/test_config.properties into target/test-classes.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager

File base = project.basedir
File target = new File(project.build.directory)
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
String frameworkRes = project.properties['android.framework.res']
if (!new File(frameworkRes).isFile()) throw new IllegalStateException("missing $frameworkRes: apt-get install -y aapt android-framework-res")

File mainSrc = new File(base, 'src/main/java')
File srcCopy = new File(target, 'main-src')
Set<String> excluded = new File(base, 'build/excluded-sources.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
srcCopy.deleteDir()
mainSrc.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  String rel = mainSrc.toPath().relativize(f.toPath()).toString()
  if (rel in excluded) return
  File out = new File(srcCopy, rel); out.parentFile.mkdirs(); out.bytes = f.bytes
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(srcCopy.path)

def run = { List<String> cmd ->
  def p = cmd.execute(); def out = new StringBuilder(), err = new StringBuilder()
  p.waitForProcessOutput(out, err)
  if (p.exitValue() != 0) throw new IllegalStateException("${cmd[0..1].join(' ')} failed:\n$err\n${cmd.join(' ')}")
  out.toString()
}
def unzip = { File zip, File dest ->
  new ZipFile(zip).withCloseable { z ->
    z.entries().each { e ->
      File out = new File(dest, e.name)
      if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry $e.name")
      if (e.directory) { out.mkdirs(); return }
      out.parentFile.mkdirs()
      out.withOutputStream { os -> z.getInputStream(e).withCloseable { os << it } }
    }
  }
}
def manifestPackage = { File m ->
  javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m).documentElement.getAttribute('package') }

// Framework attrs that Debian's framework-res.apk (Android 10) defines; newer ones (android:lStar, ...)
// are dropped from library <declare-styleable>s for aapt and put back into R.java further down.
Set<String> knownAttrs = run(['aapt', 'dump', 'resources', frameworkRes])
    .findAll(/spec resource 0x0101\p{XDigit}{4} android:attr\/(\w+):/) { m, a -> a } as Set
List<List<String>> dropped = []   // [styleable, attr]

List<File> libRes = []
Set<String> libPackages = new LinkedHashSet<>()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
  File dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
  dir.deleteDir(); unzip(a.file, dir)
  File classes = new File(dir, 'classes.jar')
  if (classes.exists()) {
    a.file = classes
    a.artifactHandler = jarHandler
  }
  File res = new File(dir, 'res')
  if (!res.isDirectory() || !res.list()) return
  res.eachDirMatch(~/values.*/) { d -> d.eachFileMatch(~/.*\.xml/) { f ->
    String t = f.text
    String fixed = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')  // aapt v1 has no <id/>
    // aapt v1 refuses a format on a framework attr that a styleable re-declares (constraintlayout's android:translationX)
    fixed = fixed.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:\w+)"\s*\/>/, '<attr name="$1"/>')
    fixed = fixed.replaceAll(/(?s)<declare-styleable name="([^"]+)">(.*?)<\/declare-styleable>/) { all, name, body ->
      "<declare-styleable name=\"$name\">" + body.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { attr, an ->
        if (an in knownAttrs) return attr
        if (!dropped.contains([name, an])) dropped << [name, an]
        ''
      } + '</declare-styleable>'
    }
    if (fixed != t) f.text = fixed
  } }
  libRes << res
  libPackages << manifestPackage(new File(dir, 'AndroidManifest.xml'))
}

File manifest = new File(base, 'src/main/AndroidManifest.xml')
File appRes = new File(base, 'src/main/res')
File assets = new File(base, 'src/main/assets')
// The resource APK serves only the tests: the tests' own assets (src/test/assets) join the main ones.
File testAssets = new File(base, 'src/test/assets')
if (testAssets.isDirectory()) {
    File merged = new File(target, 'merged-assets')
    merged.deleteDir(); merged.mkdirs()
    [assets, testAssets].findAll { it.isDirectory() }.each { dir ->
        dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            File out = new File(merged, dir.toPath().relativize(f.toPath()).toString())
            out.parentFile.mkdirs(); out.bytes = f.bytes
        }
    }
    assets = merged
}
String appPackage = manifestPackage(manifest)
libPackages.remove(appPackage)
File genDir = new File(target, 'generated-sources/aapt')
File apk = new File(target, 'resources.ap_')
genDir.deleteDir(); genDir.mkdirs()

List<String> cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
                    '-M', manifest.path, '-I', frameworkRes, '-J', genDir.path, '-F', apk.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
log.info("aapt: app + ${libRes.size()} AAR res dirs; R for ${appPackage} and ${libPackages.size()} AAR packages")
run(cmd)

if (dropped) {  // put the dropped framework attrs back into the styleable arrays, IDs from android-all
  File androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
  def attrs = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null).loadClass('android.R$attr')
  def attrId = { String name -> attrs.getField(name).getInt(null) }
  log.info("aapt: re-adding framework attrs newer than framework-res.apk to R: ${dropped}")
  genDir.eachFileRecurse { f ->
    if (f.name != 'R.java') return
    String src = f.text
    dropped.groupBy { it[0] }.each { styleable, pairs ->
      def arr = (src =~ /public static final int\[\] ${styleable} = \{([^}]*)\};/)
      if (!arr.find()) return
      List<Integer> oldIds = arr.group(1).findAll(/0x\p{XDigit}+/).collect { Integer.decode(it) }
      List<Integer> newIds = (oldIds + pairs.collect { attrId(it[1]) }).unique().sort()  // aapt keeps them sorted
      src = src.substring(0, arr.start(1)) + newIds.collect { String.format('0x%08x', it) }.join(', ') + src.substring(arr.end(1))
      src = src.replaceAll(/(public static final int ${styleable}_\w+ = )(\d+);/) { all, head, i ->
        "${head}${newIds.indexOf(oldIds[i as int])};"
      }
      String decl = "public static final int[] ${styleable} = {"
      src = src.replace(decl, pairs.collect {
        "public static final int ${styleable}_android_${it[1]} = ${newIds.indexOf(attrId(it[1]))};\n        "
      }.join() + decl)
    }
    f.text = src
  }
}
project.addCompileSourceRoot(genDir.path)

File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_resource_apk=${apk.path}
android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_custom_package=${appPackage}
"""
