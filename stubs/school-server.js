// Stand-in for the school's Google Apps Script web app and for the licence server that QR Attend
// calls. Not the real services: a small Node.js server on 127.0.0.1 that answers the app's actions
// from school-data.json beside it and keeps uploaded attendance in memory. Its licence check
// always refuses. Run: node stubs/school-server.js [port]
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2]) || 8080;
const base = `http://127.0.0.1:${port}/`;
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'school-data.json'), 'utf8'));
const uploaded = []; // rows of upload_batch
const files = {}; // generated reports and cards, served under /files/

const STATUSES = ['HADIR', 'TERLAMBAT', 'IZIN', 'SAKIT', 'PULANG'];
const csv = rows => rows.map(r => r.map(v => `"${String(v).replace(/"/g, '""')}"`).join(',')).join('\n') + '\n';
const html = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;');

function publish(name, type, body) {
  files[name] = { type, body };
  return { status: 'success', download_url: `${base}files/${encodeURIComponent(name)}` };
}

function classReport(kelas, name, header, row) {
  const students = data.siswa.filter(s => s.kelas === kelas);
  if (!students.length) return { status: 'error', message: `Kelas ${kelas} tidak punya siswa.` };
  return publish(name, 'text/csv', csv([['NIS', 'Nama', ...header],
    ...students.map(s => [s.nis, s.nama, ...row(uploaded.filter(u => u.nis === s.nis))])]));
}

const actions = {
  check_license: () => ({ status: 'TIDAK AKTIF', message: 'Lisensi tidak aktif. Hubungi penyedia aplikasi.' }),
  get_siswa: () => ({ status: 'success', data: data.siswa }),
  get_config: () => ({ status: 'success', data: data.config }),
  get_holidays: () => ({ status: 'success', data: data.holidays }),
  get_school_info: () => ({ status: 'success', data: data.school }),
  check_device: p => data.devices[p.device_id]
    ? { status: 'success', message: 'Perangkat terdaftar', device_name: data.devices[p.device_id] }
    : { status: 'error', message: `Perangkat ${p.device_id} belum terdaftar.` },
  login_teacher: p => {
    const t = data.teachers.find(t => t.username === p.username && t.password === p.password);
    return t ? { status: 'success', message: 'Login berhasil', data: { username: t.username, nama: t.nama, kelas: t.kelas } }
      : { status: 'error', message: 'Username atau password salah.' };
  },
  upload_batch: p => {
    const rows = Array.isArray(p.data) ? p.data : [];
    uploaded.push(...rows);
    return { status: 'success', stored: rows.length };
  },
  generate_laporan_url: p => {
    const month = `${p.tahun}-${String(p.bulan).padStart(2, '0')}`;
    return classReport(p.kelas, `laporan_${p.kelas}_${month}.csv`, STATUSES,
      rows => STATUSES.map(st => rows.filter(u => String(u.tanggal).startsWith(month) && u.status === st).length));
  },
  generate_laporan_harian_url: p => classReport(p.kelas, `laporan_${p.kelas}_${p.tanggal}.csv`, ['Status'],
    rows => [rows.filter(u => u.tanggal === p.tanggal).map(u => u.status).join(' ') || '-']),
  generate_qrcode_individual: () => publish('kartu_qr.html', 'text/html', data.siswa.map(s =>
    `<div class="kartu"><b>${html(s.nama)}</b><br>Kelas ${html(s.kelas)}<br><code>${html(`QRATTEND|${s.nis}|${s.nama}`)}</code></div>`).join('\n')),
};

http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => { body += chunk; });
  req.on('end', () => {
    const url = new URL(req.url, base);
    if (url.pathname.startsWith('/files/')) {
      const file = files[decodeURIComponent(url.pathname.slice(7))];
      res.writeHead(file ? 200 : 404, { 'Content-Type': file ? file.type : 'text/plain' });
      return res.end(file ? file.body : 'tidak ada');
    }
    let params = Object.fromEntries(url.searchParams);
    try {
      if (req.method === 'POST') params = { ...params, ...JSON.parse(body || '{}') };
    } catch (e) {
      params = { action: null };
    }
    const action = actions[params.action];
    const answer = action ? action(params) : { status: 'error', message: `Aksi tidak dikenal: ${params.action}` };
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
}).listen(port, '127.0.0.1', () => console.log(`QR Attend stand-in server on ${base}`));
